/*
 * Plain holder for title, url, summary and content with accessors; title has a getter but no
 * setter, so it can only be assigned through its public field.
 */
package app.data.common;

public class HomeItem {

    public String title;
    public String url;
    public String summary,content;

    public String getUrl() {
        return url;
    }

    public void setSummary(String text){
        summary=text;
    }

    public String getSummary() {
        return summary;
    }


    public void setContent(String text){
        content=text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent(){return content;}

    public String getTitle(){
        return title;
    }
}
