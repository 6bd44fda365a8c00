/*
 * Holds one textbook record as plain fields named after the JSON keys, with bean-style accessors
 * for most of them. Every value except active is a string, including price and the has_ flags, so
 * callers compare or parse them. Four further has_ flags and photourl are public fields with no
 * accessors, and a few private fields have only a getter or only a setter.
 */
package com.quaderel.xgnyytbx.bk;

/**
 * A textbook. Field names are the JSON keys of the book record (e.g. the record stored by
 * WelcomeActivity) and of the server's book replies.
 */
public class Book {
    /**
     * The only non-string field.
     */
    private boolean active;
    private String id;
    private String name;
    private String grade;
    private String semester;
    private String photo;
    /**
     * Both prices are kept as the strings received; no number is parsed here.
     */
    private String price;
    private String sale_price;
    /**
     * Has a getter but no setter.
     */
    private String sale_des;
    private String ad_info;
    private String detail;
    private String publisher;
    /**
     * Has a getter but no setter.
     */
    private String body;
    /**
     * Has a setter but no getter.
     */
    private String status;
    private String listname;
    /**
     * Feature flags are kept as raw strings; this class gives them no meaning.
     */
    private String has_diandu;
    private String has_video;
    private String has_song;
    private String has_yinbiao;
    private String has_huiben;
    /**
     * Public with no accessors, so bean-style tools that use only getters and setters skip these
     * five.
     */
    public String has_textbook;
    public String has_exer;
    public String has_spoken;
    public String has_notes;
    public String photourl;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public String getSale_des() {
        return sale_des;
    }

    public String getAd_info() {
        return ad_info;
    }

    public void setAd_info(String ad_info) {
        this.ad_info = ad_info;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getBody() {
        return body;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getListname() {
        return listname;
    }

    public void setListname(String listname) {
        this.listname = listname;
    }

    public String getHas_diandu() {
        return has_diandu;
    }

    public void setHas_diandu(String has_diandu) {
        this.has_diandu = has_diandu;
    }

    public String getHas_video() {
        return has_video;
    }

    public void setHas_video(String has_video) {
        this.has_video = has_video;
    }

    public String getHas_song() {
        return has_song;
    }

    public void setHas_song(String has_song) {
        this.has_song = has_song;
    }

    public String getHas_yinbiao() {
        return has_yinbiao;
    }

    public void setHas_yinbiao(String has_yinbiao) {
        this.has_yinbiao = has_yinbiao;
    }

    public String getHas_huiben() {
        return has_huiben;
    }

    public void setHas_huiben(String has_huiben) {
        this.has_huiben = has_huiben;
    }
}
