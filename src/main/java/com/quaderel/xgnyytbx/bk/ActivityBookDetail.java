/*
 * Lets the user pick a textbook and records the choice. onCreate restores the saved book and picks
 * a load path by membership: members fetch all books in one request, while others first fetch
 * category names and then the books. Replies arrive on Handlers that fill the shared
 * bookClassLists and show either a ListView of categories or a GridView of one category's books.
 * Tapping a category swaps the list for the grid. Tapping a book saves it to prefs and reports it,
 * and bookStatusHandler then opens the main or login screen.
 */
package com.quaderel.xgnyytbx.bk;

import common.app.core.util.ToastUtil;
import common.app.core.model.Book;
import common.app.core.model.BookClass;
import common.app.core.api.BookApi;
import common.app.core.prefs.AppPrefs;
import common.app.core.user.UserInfo;
import common.app.core.result.BookSelection;
import common.app.core.result.BookStatusResult;
import common.app.core.adapter.BaseBookAdapter;
import common.data.json.GsonUtil;
import common.ui.bar.BarConfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.ActivityMain;
import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.LoginActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.book_detail_activity)
public class ActivityBookDetail extends BaseActivity {
    /**
     * Built once in onCreate and shared by every grid cell's bind call: 80 x 120 dp, stretched
     * with FIT_XY, with the launcher icon shown while loading and on failure.
     */
    public ImageOptions imageOptions;
    /**
     * Passed as the second argument of the member book request.
     */
    private String grade_ = "新概念";
    @ViewInject(R.id.listview)
    public ListView listview;
    @ViewInject(R.id.gridView)
    public GridView gridView;
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    /**
     * The selected book, restored from prefs at startup and replaced on each tap; grid cells whose
     * id matches it are drawn green. It stays null when no book JSON is saved.
     */
    private Book nowbook;
    /**
     * Its isMember flag chooses the request path, the cover URL form and the tap behaviour
     * throughout the screen.
     */
    private UserInfo myuser;
    /**
     * Categories in arrival order. appsHandler adds names only, booksHandler adds books, and
     * BookListAdapter reads them.
     */
    private ArrayList<BookClass> bookClassLists;

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initImmersionBar() {
        BarConfig.create(this)
                .titleBar(R.id.toolbar)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        myuser = BaseMyApplication.currentUser;
        super.onCreate(savedInstanceState);
        // dip2px scales dp by screen density, so on a 2x screen covers decode at 160 x 240 px.
        imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(120)).setImageScaleType(ImageView.ScaleType.FIT_XY).setLoadingDrawableId(R.mipmap.ic_launcher).setFailureDrawableId(R.mipmap.ic_launcher).build();
        title_tv.setText("请选择教材");
        // An empty string means nothing was saved, which leaves nowbook null; otherwise Gson
        // rebuilds the Book whose id drives the green highlight.
        String bookjson = AppPrefs.getBookJson(ActivityBookDetail.this);
        if (!bookjson.equals("")) {
            nowbook = GsonUtil.fromJson(bookjson, Book.class);
        }
        // Created before either request is sent, because both reply handlers add to it.
        bookClassLists = new ArrayList<>();
        // Members get the full book list in one call to booksHandler. Non-members go through
        // appsHandler, which starts the book load only after category names arrive.
        if (myuser.isMember) {
            BookApi.getInstance(booksHandler).loadBooks(AppPrefs.getToken(this), grade_, "", "");
        } else {
            BookApi.getInstance(appsHandler).loadBookClasses();
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        // The back area closes the screen without saving anything.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Receives the category rows on the main thread. Code 104 carries a JSONArray of rows whose
     * column 1 is a category name; any other code shows an error toast.
     */
    public Handler appsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 104) {
                    JSONArray data = (JSONArray) msg.obj;
                    if (data != null) {
                        String mname = "";
                        // A new BookClass starts only when a name differs from the previous one,
                        // so only neighbouring repeats merge: rows A, A, B, A give three entries
                        // A, B, A. Empty names are skipped and do not reset mname. Each entry
                        // starts with an empty list so the code 105 branch can add to it.
                        for (int i = 0; i < data.length(); i++) {
                            JSONArray app = data.optJSONArray(i);
                            String name = app.optString(1, "");
                            if (name.length() > 0) {
                                if (!name.equals(mname)) {
                                    BookClass bookClass = new BookClass();
                                    bookClass.setName(name);
                                    bookClass.setBooks(new ArrayList<Book>());
                                    bookClassLists.add(bookClass);
                                    mname = name;
                                }
                            }
                        }
                        // The book load starts only if at least one category arrived; otherwise
                        // the screen stays empty with no toast.
                        if (bookClassLists.size() > 0) {
                            BookApi.getInstance(booksHandler).start();
                        }
                    }
                } else {
                    ToastUtil.show("获取书本信息出错！");
                }
            }
        }
    };

    /**
     * Receives the children's edition books requested from BookListAdapter and puts them straight
     * into the grid, without touching bookClassLists.
     */
    public Handler booksHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 1) {
                    ArrayList<Book> bookArrayList = (ArrayList<Book>) msg.obj;
                    if (bookArrayList != null) {
                        // Any reply with at least one book opens the grid. An empty reply
                        // leaves the list as it was, with the title already changed.
                        if (bookArrayList.size() > 0) {
                            gridView.setVisibility(View.VISIBLE);
                            listview.setVisibility(View.GONE);
                            gridView.setAdapter(new BookGridAdapter(getBaseContext(), bookArrayList));
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles both book reply shapes: code 1 carries Book objects from the member path, code 105
     * carries JSONArray rows from the non-member path. Any other code toasts an error and hides
     * the list.
     */
    public Handler booksHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 1) {
                    ArrayList<Book> bookArrayList = (ArrayList<Book>) msg.obj;
                    if (bookArrayList != null && bookArrayList.size() > 0) {
                        // Each book joins every category with the same name; the inner loop does
                        // not stop at the first match. A book with no match gets a new category.
                        // Starting empty, categories X, Y, X give two entries: X with two books
                        // and Y with one.
                        for (int i = 0; i < bookArrayList.size(); i++) {
                            Boolean isnull = false;
                            for (int j = 0; j < bookClassLists.size(); j++) {
                                if (bookArrayList.get(i).getCategory().equals(bookClassLists.get(j).getName())) {
                                    bookClassLists.get(j).getBooks().add(bookArrayList.get(i));
                                    isnull = true;
                                }
                            }
                            if (!isnull) {
                                BookClass bookClass = new BookClass();
                                bookClass.setName(bookArrayList.get(i).getCategory());
                                ArrayList<Book> books = new ArrayList<>();
                                books.add(bookArrayList.get(i));
                                bookClass.setBooks(books);
                                bookClassLists.add(bookClass);
                            }
                        }
                        // With two or more categories the list is shown and the children's entry
                        // is appended last. With exactly one category the list is skipped and its
                        // books go straight to the grid, so if every book shares category X no
                        // children's entry appears.
                        if (bookClassLists.size() > 1) {
                            // The children's edition entry has no books; they are loaded when it is tapped
                            BookClass bookClass = new BookClass();
                            bookClass.setName("新概念英语少儿版");
                            bookClass.setBooks(null);
                            bookClassLists.add(bookClass);
                            listview.setAdapter(new BookListAdapter(getBaseContext(), bookClassLists));
                            gridView.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                        } else {
                            gridView.setVisibility(View.VISIBLE);
                            listview.setVisibility(View.GONE);
                            gridView.setAdapter(new BookGridAdapter(getBaseContext(), bookClassLists.get(0).getBooks()));
                        }
                    } else {
                        // A null or empty reply toasts and hides the list, and leaves the grid as
                        // it was.
                        ToastUtil.show("暂无数据");
                        listview.setVisibility(View.GONE);
                    }
                } else if (msg.what == 105) {
                    JSONArray bks = (JSONArray) msg.obj;
                    if (bks != null) {
                        // Columns are read by position (0 name, 1 sort, 2 author, 3 publisher, 4
                        // cover, 5 url, 8 category); missing columns yield an empty string or 0.
                        for (int i = 0; i < bks.length(); i++) {
                            JSONArray bookat = bks.optJSONArray(i);
                            String name = bookat.optString(0, "");
                            int sort = bookat.optInt(1, 0);
                            String author = bookat.optString(2, "");
                            String publisher = bookat.optString(3, "");
                            String cover = bookat.optString(4, "");
                            String url = bookat.optString(5, "");
                            String des = bookat.optString(6, "");
                            int e2ch = bookat.optInt(7, 0);
                            String category = bookat.optString(8, "");
                            String sterm = bookat.optString(9, "");
                            Book book = new Book();
                            book.setCover(cover);
                            book.url = url;
                            // Name, a space, then author and publisher with no separator: "Book
                            // 1", "Ann", "Pub" becomes "Book 1 AnnPub".
                            book.setTitle(name + " " + author + publisher);
                            book.setCode(name);
                            book.setAuthor(author);
                            book.setPublisher(publisher);
                            book.setSort(String.valueOf(sort));
                            // The book goes only into categories already named by appsHandler; a
                            // row whose category matches none is dropped, unlike the code 1
                            // branch, which creates one.
                            for (int j = 0; j < bookClassLists.size(); j++) {
                                if (category.equals(bookClassLists.get(j).getName())) {
                                    bookClassLists.get(j).getBooks().add(book);
                                }
                            }
                        }
                        // The list is shown whenever any category exists, even one with no books;
                        // this path adds no children's entry.
                        if (bookClassLists.size() > 0) {
                            listview.setAdapter(new BookListAdapter(getBaseContext(), bookClassLists));
                            gridView.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    ToastUtil.show("获取书本信息出错！");
                    listview.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * One row per BookClass showing its name; items and inflater come from BaseBookAdapter.
     */
    public class BookListAdapter extends BaseBookAdapter {
        public BookListAdapter(Context context, ArrayList<BookClass> items) {
            super(context, items);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListItemHolder holder = null;
            // Inflates only for a new row and keeps the holder in the view tag, so recycled rows
            // reuse their TextView.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.book_listview_item, null);
                TextView textView = (TextView) convertView.findViewById(R.id.tv);
                holder = new ListItemHolder(textView);
                convertView.setTag(holder);
            } else {
                holder = (ListItemHolder) convertView.getTag();
            }
            final BookClass bookClass = (BookClass) items.get(position);
            holder.titleView.setText(bookClass.getName());

            // The listener is set again on every bind, so a recycled row opens the category it now
            // shows, not an earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For members, a name containing the children marker matches the appended
                    // entry, whose books are null, so its books are fetched on tap with only the
                    // fourth argument set. Non-members always open the category's stored books.
                    if (myuser.isMember) {
                        if (bookClass.getName().indexOf("少儿") >= 0) {
                            title_tv.setText(bookClass.getName());
                            BookApi.getInstance(booksHandler2).loadBooks(AppPrefs.getToken(ActivityBookDetail.this), "", "", "126");
                        } else {
                            listview.setVisibility(View.GONE);
                            title_tv.setText(bookClass.getName());
                            gridView.setVisibility(View.VISIBLE);
                            gridView.setAdapter(new BookGridAdapter(getBaseContext(), bookClass.getBooks()));
                        }
                    } else {
                        listview.setVisibility(View.GONE);
                        title_tv.setText(bookClass.getName());
                        gridView.setVisibility(View.VISIBLE);
                        gridView.setAdapter(new BookGridAdapter(getBaseContext(), bookClass.getBooks()));
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * One cell per Book showing the cover, the title and the highlight of the current book.
     */
    public class BookGridAdapter extends BaseBookAdapter {
        public BookGridAdapter(Context context, ArrayList<Book> items) {
            super(context, items);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.book_grid_item2, null);
                ImageView img = (ImageView) convertView.findViewById(R.id.iv);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
                holder = new GridItemHolder(tv, tv2, img);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            final Book book = (Book) items.get(position);
            // Members load the cover from a fixed static path plus the file name. Others pass
            // book.url through the app proxy; the added parameter starts with "&", so it joins a
            // query string already in book.url.
            if (myuser.isMember) {
                x.image().bind(holder.iconView, "http://static.example/upload/book/" + book.getFileName(), imageOptions, new ImageLoadCallback(holder));
            } else {
                String url = BaseMyApplication.getProxy().getProxyUrl(book.url + "&filename=" + book.getFileName());
                x.image().bind(holder.iconView, url, imageOptions, new ImageLoadCallback(holder));
            }
            holder.titleView.setText(book.getTitle());
            // Both branches set colours because recycled cells may still be green from another
            // book. Ids are compared as strings.
            if (nowbook != null && nowbook.getId().equals(book.getId())) {
                holder.titleView.setTextColor(getResources().getColor(R.color.green));
                holder.subtitleView.setTextColor(getResources().getColor(R.color.green));
            } else {
                holder.titleView.setTextColor(getResources().getColor(R.color.black));
                holder.subtitleView.setTextColor(getResources().getColor(R.color.github_color));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates nowbook, reads the stored selection, saves the book JSON and id,
                    // then reports the choice to bookStatusHandler. Cells already drawn are not
                    // recoloured until they bind again.
                    nowbook = book;
                    BookSelection bookSelection = GsonUtil.fromJson(AppPrefs.getBookSelectionJson(ActivityBookDetail.this), BookSelection.class);
                    bookSelection.setBookId(book.getId());
                    AppPrefs.saveBookJson(ActivityBookDetail.this, GsonUtil.toJson(book));
                    AppPrefs.saveBookId(getBaseContext(), ((Book) items.get(position)).getId());
                    if (myuser.isMember) {
                        // bookSelection's id was just set to book.getId(), so both arguments carry
                        // the same value.
                        BookApi.getInstance(bookStatusHandler).updateBookStatus(bookSelection.getBookId(), book.getId());
                    } else {
                        // The id must be numeric text; anything else makes parseInt throw
                        // NumberFormatException before selectBook runs.
                        myuser.setChosenBook(Integer.parseInt(book.getId()));
                        BookApi.getInstance(bookStatusHandler).selectBook(book.getId());
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    public class ListItemHolder {
        public TextView titleView;

        public ListItemHolder(TextView tv) {
            this.titleView = tv;
        }
    }

    /**
     * Caches a grid cell's title, subtitle and cover views for reuse.
     */
    public class GridItemHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView iconView;

        public GridItemHolder(TextView tv, TextView tv2, ImageView img) {
            this.titleView = tv;
            this.subtitleView = tv2;
            this.iconView = img;
        }
    }

    /**
     * Passed to every cover bind. The constructor keeps nothing and every callback is empty, so
     * loading, success and failure show only what imageOptions sets up.
     */
    public class ImageLoadCallback implements Callback.ProgressCallback<Drawable> {
        public ImageLoadCallback(GridItemHolder holder) {

        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
        }

        @Override
        public void onSuccess(Drawable drawable) {
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    /**
     * Handles replies to a book selection report.
     */
    public Handler bookStatusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // Code 14 carries a BookStatusResult from the member path.
                if (msg.what == 14) {
                    BookStatusResult response = (BookStatusResult) msg.obj;
                    // Success stores login state "1". On failure a stored state of 1 is kept and
                    // anything else becomes 0, so this branch never lowers the state from 1.
                    if (response != null && response.isSuccess()) {
                        AppPrefs.setLoginState(ActivityBookDetail.this, "1");
                    } else {
                        if (AppPrefs.getLoginState(ActivityBookDetail.this) == 1) {
                            AppPrefs.setLoginState(ActivityBookDetail.this, "1");
                        } else {
                            AppPrefs.setLoginState(ActivityBookDetail.this, "0");
                        }
                    }
                    // Starts the main screen first, then clears the activity stack.
                    Intent i = new Intent(getApplicationContext(), ActivityMain.class);
                    startActivity(i);
                    BaseMyApplication.getInstance().clearActivities();
                } else if (msg.what == 103) {
                    // Code 103: the array's index 2 read as a string decides the state; only "1"
                    // gives "1", while a null array, a missing value or any other value gives "0".
                    JSONArray statuses = (JSONArray) msg.obj;
                    boolean isb = false;
                    if (statuses != null) {
                        String sss = statuses.optString(2, "0");
                        if (sss.equals("1")) {
                            isb = true;
                        }
                    }
                    if (isb) {
                        AppPrefs.setLoginState(ActivityBookDetail.this, "1");
                    } else {
                        AppPrefs.setLoginState(ActivityBookDetail.this, "0");
                    }
                    // Clears the token and the activity stack, then opens the login screen, which
                    // is the reverse order of the code 14 branch.
                    AppPrefs.setToken(ActivityBookDetail.this, "");
                    BaseMyApplication.getInstance().clearActivities();
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                } else {
                    // Other codes only toast; the user stays on this screen with the choice
                    // already saved to prefs.
                    ToastUtil.show("获取书本状态出错。");
                }
            }
        }
    };
}
