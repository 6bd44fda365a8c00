/*
 * Stand-in for the app's servers: the replies of every endpoint, computed from data.json and from
 * the request's parameters; what the app posts (word scores, favourites, test results) is kept in
 * memory and shows in later replies. Payment, billing, sign-in, update and ad endpoints are plain
 * stand-ins: nothing is ever paid or bought.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** Builds the reply bodies. Positional rows follow what the app's screens read by index. */
class Replies {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /**
     * The whole of data.json, kept for the top-level arrays and objects (similar, phraseGroups,
     * html, login, ads and others) that are searched per request rather than indexed.
     */
    private final JsonObject data;
    /**
     * Lookups by "id", filled once in the constructor. The LinkedHashMaps keep data.json's order,
     * which bookList, bookObjects, rhymeSongs, videoNotes and the hb_books reply iterate in.
     */
    private final Map<Integer, JsonObject> books = new LinkedHashMap<Integer, JsonObject>();
    /**
     * Holds the units of every book in one map, so a unit id resolves without its book; a unit id
     * used in two books keeps the later one.
     */
    private final Map<Integer, JsonObject> units = new LinkedHashMap<Integer, JsonObject>();
    /**
     * Maps a unit id to the book that lists it; it is only looked up, so its order does not
     * matter.
     */
    private final Map<Integer, JsonObject> unitBook = new HashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> words = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> exercises = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> pictureBooks = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> sounds = new LinkedHashMap<Integer, JsonObject>();

    // what the app posted, per user id
    private final Map<String, Integer> deviceUsers = new HashMap<String, Integer>();
    /**
     * The next id handed to an unknown device at login; it starts at firstUserId, or at 1001.
     */
    private int nextUserId;
    /**
     * Keyed by user id string: each word id maps to [read, write, example] stars, each the best
     * value posted (see addStars).
     */
    private final Map<String, Map<Integer, int[]>> stars = new HashMap<String, Map<Integer, int[]>>();
    /**
     * Keyed by user id string: the favourite word ids, added and removed by wordbook/addword.
     */
    private final Map<String, Set<Integer>> favourites = new HashMap<String, Set<Integer>>();
    /**
     * Results of all users in filing order; records() filters and reverses them.
     */
    private final List<TestRecord> tests = new ArrayList<TestRecord>();
    /**
     * Record ids are shared by all users, so one user's ids can skip numbers.
     */
    private int nextRecordId = 1;

    /**
     * Indexes into each int[3] of stars and into wordTask's score keys.
     */
    private static final int READ = 0;
    private static final int WRITE = 1;
    private static final int EXAMPLE = 2;

    Replies(JsonObject data) {
        this.data = data;
        index(books, arr(data, "books"));
        // Each book's units go into units and unitBook together, so a unit is later found by id
        // alone and its book through unitBook.
        for (JsonObject book : books.values()) {
            index(units, arr(book, "units"));
            for (JsonObject unit : objects(arr(book, "units"))) {
                unitBook.put(i(unit, "id"), book);
            }
        }
        index(words, arr(data, "words"));
        index(exercises, arr(data, "exercises"));
        index(pictureBooks, arr(data, "pictureBooks"));
        index(sounds, arr(data, "sounds"));
        // A firstUserId in data.json moves where new login ids start; e.g. 5000 gives 5000, then
        // 5001.
        nextUserId = data.has("firstUserId") ? i(data, "firstUserId") : 1001;
    }

    /** data.json from the class path (/standin/data.json), else from stubs/server/standin/. */
    static JsonObject loadData() throws IOException {
        // StandInServer.resource returns null when neither location has the file, and that becomes
        // an IOException naming both; the bytes are decoded as UTF-8 before Gson parses them.
        byte[] bytes = StandInServer.resource("data.json");
        if (bytes == null) {
            throw new IOException("standin/data.json not found on the class path or under stubs/server/standin");
        }
        return GSON.fromJson(new String(bytes, StandardCharsets.UTF_8), JsonObject.class);
    }

    // ------------------------------------------------------------------ v3 family

    /** The body of a v3 reply: [errCode, errMsg, funcId, nonce, data], or "" for "no such record". */
    synchronized String v3(String controller, String action, Map<String, String> p, StandInServer.Request request) {
        // Every parameter arrives as a string. funcid and nonce are echoed as cells 2 and 3 of the
        // envelope, even for an unknown endpoint. A missing userid reads and files posted state
        // under "0".
        int funcId = toInt(p.get("funcid"), 0);
        String nonce = p.getOrDefault("nonce", "");
        String user = p.getOrDefault("userid", "0");
        // Both halves are lower-cased, so "BookData" and "WordList3" reach the same branch as
        // "bookdata" and "wordlist3". getpaycode and querypay are matched on the action alone,
        // under any controller.
        String route = controller.toLowerCase(Locale.ROOT) + "/" + action.toLowerCase(Locale.ROOT);
        // Resolved once for all branches. A missing or unparsable bookid gives 0, and then null
        // unless a book has id 0. unitid may also name a book, standing for its first unit.
        JsonObject book = books.get(toInt(p.get("bookid"), 0));
        JsonObject unit = unit(p.get("unitid"));
        Object body;
        if (route.equals("serve/userlogin2")) {
            body = login(p);
        } else if (route.equals("ufiles/gethtml")) {
            // The html object's value named by the filename parameter, or "" when there is none.
            body = list(s(obj(data, "html"), p.get("filename")));
        } else if (route.equals("ufiles/getdownloadurl")) {
            body = list(s(obj(data, "update"), "url"));
        } else if (route.equals("ufiles/audioscore")) {
            // The recording comes as the upload part AudioScore and the reference text as the form
            // field FileText; without a file the score is "0".
            body = list(score(request.files.get("AudioScore"), request.fields.get("FileText")));
        } else if (route.equals("bookdata/bookinfo2")) {
            // The only branch that answers with an empty body instead of the envelope.
            if (book == null) {
                return "";
            }
            body = bookInfo(book);
        } else if (route.equals("bookdata/getbooktype")) {
            body = bookTypes();
        } else if (route.equals("bookdata/getbooklist")) {
            body = bookList(p.get("bookname"));
        } else if (route.equals("bookdata/bookdetail")) {
            body = bookDetail(book);
        } else if (route.equals("bookdata/bookinbook")) {
            body = booksInGroup(book, toInt(p.get("groupid"), 0));
        } else if (route.equals("bookdata/wordunit2")) {
            body = wordUnits(book, user);
        } else if (route.equals("bookdata/wordstudied")) {
            // The number of the unit's words that have any star for this user.
            body = list(learned(unit, user));
        } else if (route.equals("bookdata/wordlist3")) {
            body = wordList(unit, user, p);
        } else if (route.equals("bookdata/wordsimilar")) {
            JsonObject similar = byId(arr(data, "similar"), toInt(p.get("similarid"), 0));
            // An unknown similarid gives an empty data list rather than an error.
            body = similar == null ? list() : list(s(similar, "title"), s(similar, "html"));
        } else if (route.equals("bookdata/wordgroup")) {
            JsonObject group = byId(arr(data, "phraseGroups"), toInt(p.get("groupid"), 0));
            body = group == null ? list() : list(s(group, "text"));
        } else if (route.equals("bookdata/textbookunit")) {
            body = textbookUnits(book);
        } else if (route.equals("bookdata/sentancelist")) {
            body = sentences(unit);
        } else if (route.equals("bookdata/xbnotes")) {
            body = videoNotes(toInt(p.get("unitid"), 0));
        } else if (route.equals("bookdata/videounit")) {
            body = rhymeFolders(book);
        } else if (route.equals("lesson/songlist")) {
            body = rhymeSongs(toInt(p.get("unitid"), 0), false);
        } else if (route.equals("transform/videounit")) {
            body = "1".equals(p.get("videotype")) ? songUnits(book, false) : videoUnits(book, false);
        } else if (route.equals("transform/hbwords")) {
            // wordtype "hb" gives the picture book's pages; any other value, or none, gives its
            // words.
            body = "hb".equals(p.get("wordtype")) ? pictureBookPages(toInt(p.get("bookid"), 0))
                    : pictureBookWords(toInt(p.get("bookid"), 0));
        } else if (route.equals("transform/id_words")) {
            body = soundRows(p);
        } else if (route.equals("transform/word_task")) {
            // Records stars from readscore, writescore and examplescore; the reply carries an
            // empty data list.
            wordTask(user, p);
            body = list();
        } else if (route.equals("wordbook/addword")) {
            // unitid "-1" removes the word from the favourites. Any other value adds it, including
            // a missing one (read as 0).
            favourite(user, toInt(p.get("wordid"), 0), toInt(p.get("unitid"), 0) != -1);
            body = list();
        } else if (route.equals("game/gameunit")) {
            body = gameUnits(book);
        } else if (route.equals("game/gameword")) {
            body = gameWords(unit);
        } else if (route.equals("exerdata/exerunit2")) {
            body = exerciseUnits(book);
        } else if (route.equals("exerdata/exerlist")) {
            body = exerciseList(unit, p);
        } else if (route.equals("exerdata/submitjsontest")) {
            // Files the result, then answers with that unit's results, newest first, without their
            // answers.
            body = testRecords(user, addTest(user, p, "unitid", "usetimes", "score", "rightrate", "answers"), false);
        } else if (route.equals("exerdata/getexerrecord")) {
            body = testRecords(user, p.get("unitid"), true);
        } else if (route.equals("wxpay/wxreqpay")) {
            // an order for the payment app; nothing is paid (WeChat is not installed on the host)
            body = list(0, "success", "", new JsonObject());
        } else if (route.equals("alipay/alireqpay")) {
            // an order string for PayTask, whose stand-in always answers "cancelled"
            body = list("", "standin_order_" + user + "_" + p.get("bookid"));
        } else if (action.equalsIgnoreCase("getpaycode")) {
            // a trade number and a code to scan that nothing can pay; querypay stays NOTPAY
            String tradeNo = "U" + user + "B" + p.get("bookid") + "A" + controller.toLowerCase(Locale.ROOT) + nonce;
            // E.g. userid "7", bookid "3", controller "WxPay" and nonce "n" give the trade number
            // "U7B3Awxpayn"; a missing bookid appears as "null" in it.
            body = list(0, "success", tradeNo, "standin-pay:" + tradeNo);
        } else if (action.equalsIgnoreCase("querypay")) {
            body = list("NOTPAY", 0, "", "");
        } else if (route.equals("wxpay/findpay") || route.equals("alipay/findpay") || route.equals("userdata/getpays")
                || route.equals("alipay/findaliauth") || route.equals("wxpay/qrcode")) {
            body = list();
        } else {
            // errCode 1 with the controller and action as sent, and an empty list as the data
            // cell.
            return GSON.toJson(list(1, "unknown endpoint " + controller + "/" + action, funcId, nonce, list()));
        }
        // errCode 0 and an empty errMsg around the branch's body.
        return GSON.toJson(list(0, "", funcId, nonce, body));
    }

    /**
     * A userid above 0 is kept. Otherwise the device's earlier id is reused, or a new one is
     * taken; with the default start, the first two unknown devices get 1001 and 1002. Either way
     * the device is then bound to the id, so a later anonymous login from it gets the same one.
     */
    private List<Object> login(Map<String, String> p) {
        JsonObject cfg = obj(data, "login");
        int userId = toInt(p.get("userid"), 0);
        String device = p.getOrDefault("deviceid", "");
        if (userId <= 0) {
            Integer known = deviceUsers.get(device);
            userId = known != null ? known : nextUserId++;
        }
        deviceUsers.put(device, userId);
        // cell 5 (free) stays 0: the login never makes a user free
        return list(userId, i(cfg, "scrollMode"), i(cfg, "fontSize"), s(cfg, "bookName"), s(cfg, "themeName"), 0,
                adRows(), list(0, 0, i(cfg, "adThreshold")), s(cfg, "notice"), s(cfg, "wxAppId"));
    }

    /**
     * Builds one five-cell row per entry of data.json's ads array: subtitle, isbn, status, count,
     * publisher.
     */
    private List<Object> adRows() {
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject ad : objects(arr(data, "ads"))) {
            rows.add(list(s(ad, "subtitle"), s(ad, "isbn"), i(ad, "status"), i(ad, "count"), s(ad, "publisher")));
        }
        return rows;
    }

    /**
     * Cell 0 is the book id and cells 1 to 19 are the book's has-flags in the order of the array
     * below; a flag missing from "has", or no "has" at all, gives 0.
     */
    private List<Object> bookInfo(JsonObject book) {
        JsonObject has = obj(book, "has");
        String[] flags = {"diandu", "spoken", "textbook", "exercise", "notes", "test", "teacher", "cert", "song", "video",
                "exer", "unit", "yinbiao", "single", "word", "huiben", "yw", "st", "wp"};
        List<Object> row = new ArrayList<Object>();
        row.add(i(book, "id"));
        for (String flag : flags) {
            row.add(i(has, flag));
        }
        row.add(arr(book, "units").size());            // 20 unit count
        row.add(0);                                      // 21
        row.add(s(book, "name"));                       // 22
        row.add(s(book, "grade"));                      // 23
        row.add(s(book, "photo"));                      // 24
        row.add(base("book"));                          // 25
        row.add(i(book, "price"));                      // 26
        row.add(i(book, "sale_price"));                 // 27
        row.add(s(book, "ad_info"));                    // 28
        row.add(s(book, "detail"));                     // 29
        row.add(s(book, "publisher"));                  // 30
        row.add(s(book, "semester"));                   // 31
        row.add(s(book, "listname"));                   // 32
        row.add(0);                                      // 33 status: never activated
        return row;
    }

    /**
     * Builds an [id, name] row per book type, in data.json order.
     */
    private List<Object> bookTypes() {
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject type : objects(arr(data, "bookTypes"))) {
            rows.add(list(i(type, "id"), s(type, "name")));
        }
        return rows;
    }

    private List<Object> bookList(String typeName) {
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject book : books.values()) {
            String type = s(book, "type");
            // A book without a type is never listed. A null or empty bookname lists every typed
            // book; otherwise only exact type matches are listed.
            if (type.length() > 0 && (typeName == null || typeName.length() == 0 || type.equals(typeName))) {
                rows.add(list(i(book, "id"), s(book, "publisher"), s(book, "grade"), s(book, "photo"), base("book"),
                        s(book, "listname")));
            }
        }
        return rows;
    }

    private List<Object> bookDetail(JsonObject book) {
        // An unknown book gives [0] rather than an empty list.
        if (book == null) {
            return list(0);
        }
        // pay_money -1: not bought
        return list(i(book, "id"), i(book, "price"), i(book, "sale_price"), s(book, "detail"), s(book, "ad_info"), -1, "", "");
    }

    private List<Object> booksInGroup(JsonObject book, int group) {
        List<Object> rows = new ArrayList<Object>();
        // Group 1 reads the book's pictureBooks id array against the picture books; any other
        // group reads its wordBooks array against the books. Ids that resolve to nothing are
        // skipped.
        for (JsonElement e : arr(book, group == 1 ? "pictureBooks" : "wordBooks")) {
            int id = e.getAsInt();
            JsonObject member = group == 1 ? pictureBooks.get(id) : books.get(id);
            if (member != null) {
                // Picture books show their cover and books their photo; both take the book media
                // base.
                rows.add(list(id, s(member, "name"), s(member, "alias"), group == 1 ? s(member, "cover") : s(member, "photo"),
                        base("book")));
            }
        }
        return rows;
    }

    private List<Object> wordUnits(JsonObject book, String user) {
        List<Object> rows = new ArrayList<Object>();
        // Numbered from 1 over only the units that have words, so a unit without words leaves no
        // gap.
        int index = 0;
        for (JsonObject unit : unitsWith(book, "words")) {
            index++;
            // cell 4: the picture's base; the common-words books (no type) show it as the unit's subtitle
            String cell4 = s(book, "type").isEmpty() ? s(unit, "subtitle") : base("unit");
            // Cell 5 is the user's learned count and cell 6 the unit's word count, e.g. 1 and 5
            // once one of five words has a star.
            rows.add(list(index, i(unit, "id"), unitName(unit), s(unit, "pic"), cell4, learned(unit, user),
                    arr(unit, "words").size(), 0, 0, 0, 0, 0, s(book, "name"), s(book, "semester")));
        }
        return rows;
    }

    /** One wordlist3 row per word of the unit (44 cells; cell 42 the word's exercise items). */
    private List<Object> wordList(JsonObject unit, String user, Map<String, String> p) {
        List<Object> rows = new ArrayList<Object>();
        // Items are built only when exercise is above 0; otherwise cell 42 is an empty list.
        boolean withItems = toInt(p.get("exercise"), 0) > 0;
        // An absent type parameter means every item type.
        Set<Integer> types = typeList(p.get("type"));
        int count = toInt(p.get("count"), 0);
        for (JsonObject word : wordsOf(unit)) {
            rows.add(wordRow(word, unit, user, withItems ? wordItems(word, unit, types, count) : new ArrayList<Object>()));
        }
        return rows;
    }

    private List<Object> wordRow(JsonObject word, JsonObject unit, String user, List<Object> items) {
        // Positional cells in the order the word screens read them; stars default to zeros for a
        // user or word with nothing posted.
        int id = i(word, "id");
        int[] s = stars(user, id);
        List<JsonObject> sentences = objects(arr(word, "sentences"));
        JsonObject first = firstSentence(word);
        // The second example, or null. s() returns "" for a null object, so cell 19 needs no
        // check, while cells 18 and 20 test for null to avoid a lone "##" and a base with no file.
        JsonObject second = sentences.size() > 1 ? sentences.get(1) : null;
        String video = s(word, "video");
        List<Object> row = new ArrayList<Object>();
        row.add(id);                                                    // 0 word id
        row.add(s(word, "word"));                                       // 1 word
        row.add(s(word, "meaning"));                                    // 2 meaning ("|" = new line)
        row.add(s(word, "phonetic"));                                   // 3 phonetic
        row.add(s(word, "audio"));                                      // 4 audio file
        row.add(base("word"));                                          // 5 its base
        row.add(s(word, "audio2"));                                     // 6 second audio file
        row.add(base("word"));                                          // 7 its base
        row.add(video);                                                 // 8 video file
        row.add(base("video"));                                         // 9 its base
        row.add(s(word, "image"));                                      // 10 picture file
        row.add(base("word"));                                          // 11 its base
        row.add(String.valueOf(i(unit, "no")));                         // 12 unit number
        row.add("");                                                    // 13
        row.add(s(word, "meaning"));                                    // 14 title
        row.add(s(word, "synonyms"));                                   // 15 synonyms
        row.add("0");                                                   // 16
        row.add(s(word, "collocations"));                               // 17 collocations (word detail "搭配")
        row.add(second == null ? "" : s(second, "en") + "##" + s(second, "cn")); // 18 second example
        row.add(s(second, "audio"));                                    // 19 its audio
        row.add(second == null ? "" : base("word"));                    // 20 its base
        row.add("");                                                    // 21 spelling note (word detail "拼写")
        // firstSentence is an empty object when there are no examples, so this test keeps cell 22
        // from being just "##".
        row.add(sentences.isEmpty() ? "" : s(first, "en") + "##" + s(first, "cn")); // 22 first example
        row.add(s(first, "audio"));                                     // 23 its audio
        row.add(sentences.isEmpty() ? "" : base("word"));               // 24 its base
        row.add("");                                                    // 25
        row.add("");                                                    // 26
        row.add("");                                                    // 27 word difference (word detail "辨析")
        row.add(phraseTitles(i(word, "groupId")));                      // 28 word groups, "##" (texts: wordgroup)
        row.add(i(word, "similarId"));                                  // 29 similar-words id
        row.add(i(word, "groupId"));                                    // 30 phrase group id
        row.add(isFavourite(user, id) ? 1 : 0);                         // 31 favourite
        row.add(0);                                                     // 32
        row.add(s[READ]);                                               // 33 read stars
        row.add(0);                                                     // 34
        row.add(s[WRITE]);                                              // 35 write stars
        // Cells 36 to 40 are all 0, which keeps the example stars at index 41.
        row.add(0);
        row.add(0);
        row.add(0);
        row.add(0);
        row.add(0);                                                     // 36-40
        row.add(s[EXAMPLE]);                                            // 41 example stars
        // Still a list object here; Gson writes it as a nested JSON array inside the row.
        row.add(items);                                                 // 42 exercise items
        row.add(s(word, "phonetic"));                                   // 43 phonetic
        return row;
    }

    /**
     * The word's exercise items, one per asked type (1 choice, 2 picture choice, 3 word order,
     * 4 listening, 5 fill the sentences, 6 drag words onto pictures; 2, 3 and 5 only for a word with
     * an example), built from the word and the other words of its unit:
     * [id, type, _, question, options, option bases, answer, file, base, desc, _].
     */
    private List<Object> wordItems(JsonObject word, JsonObject unit, Set<Integer> types, int count) {
        // Types 1, 2, 4 and 6 are built from the same choice list, so the correct option sits at
        // the same index in each of them.
        List<Object> items = new ArrayList<Object>();
        int id = i(word, "id");
        String w = s(word, "word");
        List<JsonObject> others = new ArrayList<JsonObject>();
        for (JsonObject o : wordsOf(unit)) {
            // The choice pool is the first two other words of the unit, in unit order; a unit with
            // fewer words gives fewer options.
            if (i(o, "id") != id && others.size() < 2) {
                others.add(o);
            }
        }
        List<JsonObject> choices = new ArrayList<JsonObject>(others);
        // The correct index is the word id modulo the number of options. Word 7 with two others
        // gives 7 % 3 = 1, so it sits between them; a word alone in its unit gets index 0.
        int answer = id % (others.size() + 1);
        choices.add(answer, word);
        JsonObject sentence = firstSentence(word);
        String en = s(sentence, "en");
        String cn = s(sentence, "cn");
        String base = base("word");
        for (int type = 1; type <= 6; type++) {
            // An empty type set asks for all six types. Types 2, 3 and 5 need the first example's
            // English and are skipped without it.
            if ((!types.isEmpty() && !types.contains(type)) || ((type == 2 || type == 3 || type == 5) && en.isEmpty())) {
                continue;
            }
            // Unique per word and type while the type stays below 10, e.g. word 7's listening item
            // is 74.
            int itemId = id * 10 + type;
            if (type == 1) {
                // Options are the choice words separated by CRLF and the answer is the correct
                // index; the question is the meaning and a prompt joined by "^".
                items.add(list(itemId, 1, "", s(word, "meaning") + "^看图，选出正确的单词", join(choices, "\r\n", o -> s(o, "word")), "",
                        String.valueOf(answer), s(word, "image"), base, "", ""));
            } else if (type == 2) {
                // The question is the example with the word blanked, "^", then its translation.
                // The options are picture files, each with the same base on its own line, and the
                // answer is "index^word".
                items.add(list(itemId, 2, "", blank(en, w) + "^" + cn, join(choices, "\r\n", o -> s(o, "image")), repeat(base, choices.size()),
                        answer + "^" + w, s(word, "audio"), base, "", ""));
            } else if (type == 3) {
                items.add(list(itemId, 3, "", cn, "", "", en.trim().replaceAll("\\s+", "^"), "", base, "", ""));
            } else if (type == 4) {
                // the lists append "^" and the explanation (cell 9) to the question
                items.add(list(itemId, 4, "", "Listen and choose.", join(choices, "\r\n", o -> s(o, "word")), "",
                        String.valueOf(answer), s(word, "audio"), base,
                        "<font color=\"red\">" + w + "</font>&nbsp;" + s(word, "meaning"), ""));
            } else if (type == 5) {
                // The word plus at most one other word that has an example, so two sentences at
                // most.
                List<JsonObject> pair = new ArrayList<JsonObject>();
                pair.add(word);
                for (JsonObject o : others) {
                    if (pair.size() < 2 && arr(o, "sentences").size() > 0) {
                        pair.add(o);
                    }
                }
                // Each option is a blanked sentence with its translation, the options joined by
                // "##". The answer lists the missing words in the same order, joined by "^".
                items.add(list(itemId, 5, "", "选出句子所缺的单词",
                        join(pair, "##", o -> blank(s(firstSentence(o), "en"), s(o, "word")) + "^" + s(firstSentence(o), "cn")), "",
                        join(pair, "^", o -> s(o, "word")), "", base, "", ""));
            } else {
                // The answer is every choice's word in the pictures' order, so the correct index
                // plays no part here.
                items.add(list(itemId, 6, "", "把单词拖到对应的图片上", join(choices, "\r\n", o -> s(o, "image")), repeat(base, choices.size()),
                        join(choices, "^", o -> s(o, "word")), "", base, "", ""));
            }
        }
        return items;
    }

    /**
     * Builds [id, "Unit"+no, title, pic] rows for units with text sections; there is no space
     * after "Unit", unlike in unitName.
     */
    private List<Object> textbookUnits(JsonObject book) {
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject unit : unitsWith(book, "sections")) {
            rows.add(list(i(unit, "id"), "Unit" + i(unit, "no"), s(unit, "title"), s(unit, "pic")));
        }
        return rows;
    }

    /** One row of 69 cells per sentence of the unit's text, with up to three word slots. */
    private List<Object> sentences(JsonObject unit) {
        List<Object> rows = new ArrayList<Object>();
        // Sections are numbered from 1 within each unit, and each sentence carries its section's
        // number, title and audio.
        int sectionNo = 0;
        for (JsonObject section : objects(arr(unit, "sections"))) {
            sectionNo++;
            for (JsonObject sentence : objects(arr(section, "sentences"))) {
                Object[] row = new Object[69];
                // Cells no step sets stay "", so the row always has 69 cells.
                Arrays.fill(row, "");
                row[0] = i(sentence, "id");
                row[1] = sectionNo;
                row[2] = s(section, "title");
                row[3] = s(section, "audio");
                row[4] = base("text");
                row[5] = s(sentence, "en");
                row[6] = s(sentence, "cn");
                // start and end are read as doubles, 0 when absent.
                row[7] = d(sentence, "start");
                row[8] = d(sentence, "end");
                row[11] = s(sentence, "note");
                row[12] = i(sentence, "repeat");
                // One column list per word slot, each in this order: word, phonetic, audio,
                // meaning, antonyms, synonyms, collocations, id, homophones, differentiation,
                // phrase, important flag, remark, key-word flag.
                int[][] slots = {
                        {16, 17, 19, 21, 22, 23, 24, 47, 48, 49, 50, 52, 66, 13},
                        {26, 27, 29, 31, 32, 33, 34, 53, 54, 55, 56, 58, 67, 14},
                        {36, 37, 39, 41, 42, 43, 44, 59, 60, 61, 62, 64, 68, 15}};
                int k = 0;
                for (JsonElement we : arr(sentence, "words")) {
                    JsonObject word = words.get(we.getAsInt());
                    // An id missing from the words map takes no slot; once three slots are used,
                    // the remaining ids are skipped.
                    if (word == null || k >= 3) {
                        continue;
                    }
                    int[] c = slots[k++];
                    row[c[0]] = s(word, "word");                                 // word
                    row[c[1]] = s(word, "phonetic");                             // phonetic
                    row[c[2]] = s(word, "audio");                                // audio file
                    row[c[3]] = s(word, "meaning");                              // explanation ("|" = new line)
                    row[c[4]] = s(word, "antonyms");                             // 反义词
                    row[c[5]] = s(word, "synonyms");                             // 同义词
                    row[c[6]] = s(word, "collocations");                         // 搭配
                    row[c[7]] = i(word, "id");                                   // slot id (> 0 enables the slot)
                    row[c[8]] = s(word, "homophones");                           // 同音词
                    JsonObject similar = byId(arr(data, "similar"), i(word, "similarId"));
                    row[c[9]] = similar == null ? "" : s(similar, "html");       // differentiation (HTML)
                    row[c[10]] = firstPhrase(word);                              // phrase
                    // k has already been advanced, so only the first slot's word is marked
                    // important.
                    row[c[11]] = k == 1 ? 1 : 0;                                 // 1 = important word
                    row[c[12]] = "";                                             // remark
                    // JsonArray.contains compares elements with equals, so this asks whether the
                    // unit's own word list holds the same id.
                    row[c[13]] = arr(unit, "words").contains(we) ? "1" : "2";   // "1" = key word of the unit
                }
                // -1 when the section has no page.
                row[65] = section.has("page") ? i(section, "page") : -1;     // page in the textbook
                rows.add(new ArrayList<Object>(Arrays.asList(row)));
            }
        }
        return rows;
    }

    /** The book's video units, lessons and videos: v3 rows, or (legacy) objects keyed by the app model's field names. */
    private List<Object> videoUnits(JsonObject book, boolean legacy) {
        // Walks three levels: unit, lesson, video. The same walk serves both v3 rows and legacy
        // maps, so the two families carry the same data.
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject unit : objects(arr(book, "videoUnits"))) {
            List<Object> lessons = new ArrayList<Object>();
            for (JsonObject lesson : objects(arr(unit, "lessons"))) {
                List<Object> videos = new ArrayList<Object>();
                for (JsonObject video : objects(arr(lesson, "videos"))) {
                    // Legacy start and end are numbers, with a non-numeric value becoming 0; v3
                    // keeps them as the strings in data.json.
                    videos.add(legacy ? map("id", i(video, "id"), "startTime", toDouble(s(video, "start")), "endTime", toDouble(s(video, "end")),
                            "url", s(video, "en"), "caption", s(video, "cn"))
                            : list(i(video, "id"), s(video, "start"), s(video, "end"), s(video, "en"), s(video, "cn")));
                }
                // The lesson's file as a full media URL, or "" when the lesson has no file.
                String cover = mediaUrl("video", s(lesson, "file"));
                lessons.add(legacy ? map("unitId", i(unit, "id"), "name", s(lesson, "name"), "subtitle", s(lesson, "file"), "coverUrl", cover, "videos", videos)
                        : list(i(lesson, "id"), s(lesson, "name"), s(lesson, "file"), videos.size(), cover, videos));
            }
            rows.add(legacy ? map("id", i(unit, "id"), "title", s(unit, "name"), "hasVideos", true, "lessons", lessons)
                    : list(i(unit, "id"), s(unit, "name"), s(unit, "sub"), s(unit, "file"), lessons.size(), lessons));
        }
        return rows;
    }

    /** The book's song units, songs and lines: v3 rows, or (legacy) objects keyed by the app model's field names. */
    private List<Object> songUnits(JsonObject book, boolean legacy) {
        // Legacy maps reuse the app model's keys, so a line's start and end travel as "price" and
        // "discount".
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject unit : objects(arr(book, "songUnits"))) {
            List<Object> songs = new ArrayList<Object>();
            for (JsonObject song : objects(arr(unit, "songs"))) {
                List<Object> lines = new ArrayList<Object>();
                for (JsonObject line : objects(arr(song, "lines"))) {
                    // v3 numbers the lines from 1, using the list's current size.
                    lines.add(legacy ? map("price", toDouble(s(line, "start")), "discount", toDouble(s(line, "end")), "label", s(line, "en"), "hint", s(line, "cn"))
                            : list(lines.size() + 1, s(line, "start"), s(line, "end"), s(line, "en"), s(line, "cn")));
                }
                String url = mediaUrl("song", s(song, "file"));
                songs.add(legacy ? map("title", s(song, "name"), "code", s(song, "file"), "subtitle", url, "options", lines)
                        : list(i(song, "id"), s(song, "name"), s(song, "file"), lines.size(), url, lines));
            }
            // v3 unit rows take the unit's sort rather than its id, plus the book's publisher and
            // grade.
            rows.add(legacy ? map("listTitle", s(unit, "name"), "items", songs)
                    : list(i(unit, "sort"), s(unit, "name"), s(book, "publisher"), s(book, "grade"), songs.size(), songs));
        }
        return rows;
    }

    /**
     * Builds an [id, name, song count] row per rhyme folder of the book.
     */
    private List<Object> rhymeFolders(JsonObject book) {
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject folder : objects(arr(book, "rhymeFolders"))) {
            rows.add(list(i(folder, "id"), s(folder, "name"), arr(folder, "songs").size()));
        }
        return rows;
    }

    /** The songs of the rhyme folder with this id (v3 rows), or of every folder (legacy objects, folderId null). */
    private List<Object> rhymeSongs(Integer folderId, boolean legacy) {
        // Searches the rhyme folders of every book, so a folder id is matched across all books.
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject book : books.values()) {
            for (JsonObject folder : objects(arr(book, "rhymeFolders"))) {
                // With a non-null folderId, only folders with that id pass.
                if (folderId != null && i(folder, "id") != folderId) {
                    continue;
                }
                for (JsonObject song : objects(arr(folder, "songs"))) {
                    String url = mediaUrl("song", s(song, "file"));
                    rows.add(legacy ? map("name", s(song, "name"), "price", url, "description", s(song, "file"))
                            : list(i(song, "id"), s(song, "name"), s(song, "file"), url));
                }
            }
        }
        return rows;
    }

    /** [key, value] notes of the video (or lesson, or video unit) with this id. */
    private List<Object> videoNotes(int id) {
        // A match on a video, its lesson or its video unit adds the notes of that video. A lesson
        // id therefore returns the notes of all its videos, in order.
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject book : books.values()) {
            for (JsonObject unit : objects(arr(book, "videoUnits"))) {
                for (JsonObject lesson : objects(arr(unit, "lessons"))) {
                    for (JsonObject video : objects(arr(lesson, "videos"))) {
                        if (id == i(video, "id") || id == i(lesson, "id") || id == i(unit, "id")) {
                            for (JsonElement n : arr(video, "notes")) {
                                // Each note is a two-element array of strings, [key, value].
                                rows.add(list(n.getAsJsonArray().get(0).getAsString(), n.getAsJsonArray().get(1).getAsString()));
                            }
                        }
                    }
                }
            }
        }
        return rows;
    }

    /** Picture-book pages: [bookId, pageNo, pageId, picture, _, title, _, _, picture, "en##cn" lines, cn "##", _, base, sound URLs "##"]. */
    private List<Object> pictureBookPages(int bookId) {
        // Pages are numbered from 1. An unknown book id makes arr() get null and return an empty
        // array, so there are no rows.
        List<Object> rows = new ArrayList<Object>();
        int pageNo = 0;
        for (JsonObject page : objects(arr(pictureBooks.get(bookId), "pages"))) {
            List<JsonObject> sentences = objects(arr(page, "sentences"));
            // Cell 4 repeats the page number as a string. Cells 9 and 10 join the sentences by
            // CRLF and by "##". The last cell joins the sentences' audio URLs, "" for a sentence
            // without audio.
            rows.add(list(bookId, ++pageNo, i(page, "id"), s(page, "picture"), String.valueOf(pageNo), s(page, "title"), "", "",
                    s(page, "picture"), join(sentences, "\r\n", o -> s(o, "en") + "##" + s(o, "cn")),
                    join(sentences, "##", o -> s(o, "cn")), "", base("hb"), join(sentences, "##", o -> mediaUrl("hb", s(o, "audio")))));
        }
        return rows;
    }

    /** Words of a picture book (or of a book's units): [id, bookId, n, bookName, word, meaning, phonetic, phonetic, sentence, _, _, audioUrl, imageUrl, _]. */
    private List<Object> pictureBookWords(int bookId) {
        // A picture book id is checked before a book id; an id that is neither gives no rows.
        List<Object> rows = new ArrayList<Object>();
        List<JsonObject> list = new ArrayList<JsonObject>();
        String name = "";
        if (pictureBooks.containsKey(bookId)) {
            name = s(pictureBooks.get(bookId), "name");
            list.addAll(wordsOf(pictureBooks.get(bookId)));
        } else if (books.containsKey(bookId)) {
            name = s(books.get(bookId), "name");
            for (JsonObject unit : objects(arr(books.get(bookId), "units"))) {
                list.addAll(wordsOf(unit));
            }
        }
        int n = 0;
        for (JsonObject word : list) {
            JsonObject example = firstSentence(word);
            // The phonetic fills cells 6 and 7; n counts from 1 across all units of a book.
            rows.add(list(i(word, "id"), bookId, ++n, name, s(word, "word"), s(word, "meaning"), s(word, "phonetic"),
                    s(word, "phonetic"), s(example, "en"), "", "", mediaUrl("word", s(word, "audio")),
                    mediaUrl("word", s(word, "image")), ""));
        }
        return rows;
    }

    /** Phonetic sounds by id ("ids" = "a,b,c"), 33 cells each, cell 32 the sound's practice items. */
    private List<Object> soundRows(Map<String, String> p) {
        List<Object> rows = new ArrayList<Object>();
        boolean withItems = toInt(p.get("exercise"), 0) > 0;
        Set<Integer> types = typeList(p.get("type"));
        for (JsonObject sound : soundsOf(p.get("ids"))) {
            List<JsonObject> soundWords = objects(arr(sound, "words"));
            List<Object> labels = new ArrayList<Object>();
            // n counts every label, skipped or not, so a label keeps the same item id when others
            // are filtered out: sound 3's third label is 33.
            int n = 0;
            for (JsonObject label : objects(arr(sound, "labels"))) {
                n++;
                if (!withItems || (!types.isEmpty() && !types.contains(i(label, "ident")))) {
                    continue;
                }
                labels.add(list(i(sound, "id") * 10 + n, i(label, "ident"), "", s(label, "hint"), s(label, "code"), "",
                        s(label, "altText"), s(label, "color"), base("sound"), s(label, "tag"), "0"));
            }
            // 33 cells, with the unset ones "", so cell 32 is always the label list, empty when
            // items were not asked for.
            Object[] row = new Object[33];
            Arrays.fill(row, "");
            row[0] = i(sound, "id");
            row[1] = s(sound, "symbol");
            row[2] = s(sound, "description");
            row[3] = s(sound, "title");
            row[4] = s(sound, "audio");
            row[5] = base("sound");                     // base of the audio in cell 4
            row[8] = s(sound, "video");
            row[9] = base("sound");                     // base of the video in cell 8
            row[13] = base("sound");                    // base of the video in cell 14
            row[14] = s(sound, "video");
            row[15] = base("sound");
            // Cells 18 to 20 list the sound's words: CRLF-separated "word##meaning" lines, then
            // their audio files and one base per word, both joined by "##".
            row[18] = join(soundWords, "\r\n", o -> s(o, "word") + "##" + s(o, "meaning"));
            row[19] = join(soundWords, "##", o -> s(o, "audio"));
            row[20] = join(soundWords, "##", o -> base("sound"));
            row[22] = s(sound, "rating");               // the example
            row[23] = soundWords.isEmpty() ? "" : s(soundWords.get(0), "audio"); // its audio: the example word's
            row[24] = base("sound");                    // base of the audio in cell 23
            row[32] = labels;
            rows.add(new ArrayList<Object>(Arrays.asList(row)));
        }
        return rows;
    }

    private List<Object> gameUnits(JsonObject book) {
        List<Object> rows = new ArrayList<Object>();
        // Builds [0, id, name, word count, id again, index from 1] rows for units with words.
        int index = 0;
        for (JsonObject unit : unitsWith(book, "words")) {
            rows.add(list(0, i(unit, "id"), unitName(unit), arr(unit, "words").size(), i(unit, "id"), ++index));
        }
        return rows;
    }

    /**
     * Builds an [id, word, meaning] row per word of the unit; an unknown unit gives none.
     */
    private List<Object> gameWords(JsonObject unit) {
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject word : wordsOf(unit)) {
            rows.add(list(i(word, "id"), s(word, "word"), s(word, "meaning")));
        }
        return rows;
    }

    private List<Object> exerciseUnits(JsonObject book) {
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject unit : unitsWith(book, "exercises")) {
            // Cell 3 is the exercise count as a string.
            rows.add(list(i(unit, "id"), 1, "Unit" + i(unit, "no") + " " + s(unit, "title"), String.valueOf(arr(unit, "exercises").size()), "0"));
        }
        return rows;
    }

    /** The unit's test: [id, type, question, options, option bases, answerInfo, audio, base, comment, answerText, image]. */
    private List<Object> exerciseList(JsonObject unit, Map<String, String> p) {
        List<Object> rows = new ArrayList<Object>();
        // typelist looks like "(1,3)"; empty means every type. The type filter applies before the
        // count cap, so count 2 gives the first two matching exercises; count 0 or absent means no
        // cap.
        Set<Integer> types = typeList(p.get("typelist"));
        int count = toInt(p.get("count"), 0);
        for (JsonObject ex : byIds(exercises, arr(unit, "exercises"))) {
            if (!types.isEmpty() && !types.contains(i(ex, "type"))) {
                continue;
            }
            if (count > 0 && rows.size() >= count) {
                break;
            }
            rows.add(list(i(ex, "id"), i(ex, "type"), s(ex, "question"), s(ex, "options"), optionBases(ex), s(ex, "answerInfo"), s(ex, "audio"),
                    base("exercise"), s(ex, "comment"), s(ex, "answerText"), s(ex, "image")));
        }
        return rows;
    }

    /** Files a test result from the request's fields named by the keys; returns the unit id it is filed under. */
    private String addTest(String user, Map<String, String> p, String unitKey, String timeKey, String scoreKey, String rateKey, String answersKey) {
        // The v3 and legacy callers use different parameter names, so the names are passed in. A
        // missing unit key files the record under "", which a later request without a unit id
        // finds.
        TestRecord record = new TestRecord();
        record.id = nextRecordId++;
        record.user = user;
        record.unitId = p.getOrDefault(unitKey, "");
        // The filing time is formatted in the JVM's default time zone.
        record.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        record.useTimes = toInt(p.get(timeKey), 0);
        record.score = p.getOrDefault(scoreKey, "0");
        record.rightRate = p.getOrDefault(rateKey, "0");
        record.answers = p.getOrDefault(answersKey, "");
        tests.add(record);
        return record.unitId;
    }

    /** The unit's results, newest first: [id, time, seconds, score, right rate] and, withAnswers, the answers (138 answers without). */
    private List<Object> testRecords(String user, String unitId, boolean withAnswers) {
        List<Object> rows = new ArrayList<Object>();
        for (TestRecord r : records(user, unitId)) {
            // The score string is parsed as a number and truncated: "87.5" gives 87, and a
            // non-numeric score gives 0.
            List<Object> row = list(r.id, r.time, r.useTimes, (int) toDouble(r.score), r.rightRate);
            if (withAnswers) {
                row.add(r.answers);
            }
            rows.add(row);
        }
        return rows;
    }

    /** The user's results for a unit, newest first. */
    private List<TestRecord> records(String user, String unitId) {
        List<TestRecord> list = new ArrayList<TestRecord>();
        for (TestRecord r : tests) {
            // A null unitId is matched as "", the value of a record filed without a unit.
            if (r.user.equals(user) && r.unitId.equals(unitId == null ? "" : unitId)) {
                list.add(r);
            }
        }
        // Reversing the filing order gives newest first.
        Collections.reverse(list);
        return list;
    }

    // ------------------------------------------------------------------ legacy family

    /** The body of an older-API reply (JSON whose keys are the app model's field names), or null. */
    synchronized String legacy(String family, String name, StandInServer.Request request) {
        // Legacy fields come from the form body; a missing user_id reads and files under "0", as
        // in v3. A null return means no branch matched, and the caller handles that.
        Map<String, String> f = request.fields;
        String user = f.getOrDefault("user_id", "0");
        JsonObject unit = unit(f.get("unit_id"));
        if (name.equals("stt")) {
            // stt scores the first uploaded file, whatever its part name, against text; the score
            // string is turned into a JSON number.
            return GSON.toJson(map("score", Double.parseDouble(score(firstFile(request), f.get("text")))));
        }
        if (family.equals("get_nce")) {
            // get_nce names are handled only by getNce, which may also return null.
            return getNce(name, f, unit);
        }
        if (name.equals("myorder")) {
            return "[]";
        } else if (name.equals("app_share")) {
            return GSON.toJson(arr(data, "appShare"));
        } else if (name.equals("queryorder") || name.equals("queryorder3")) {
            // Any order is reported as unpaid.
            return "{\"error\":\"NOTPAY\"}";
        } else if (name.equals("unifiedorder3")) {
            return "{}";
        } else if (name.equals("unifiedorder")) {
            return "null";
        } else if (name.equals("units")) {
            // Takes book_id, where v3 takes bookid.
            return GSON.toJson(unitRecords(books.get(toInt(f.get("book_id"), 0)), user));
        } else if (name.equals("exercise")) {
            return GSON.toJson(pageItems(unit));
        } else if (name.equals("qn_words")) {
            return GSON.toJson(pageRecords(unit, user));
        } else if (name.equals("add_user_quiz")) {
            // Files the quiz, then returns that unit's quizzes newest first, the new one included.
            return GSON.toJson(quizInfos(user, addTest(user, f, "unit_id", "time_long", "score", "accuracy", "answer")));
        } else if (name.equals("user_quiz")) {
            return GSON.toJson(quizInfos(user, f.get("unit_id")));
        } else if (name.equals("book_status")) {
            // no share code: nothing was bought
            return GSON.toJson(map("success", false, "active", false, "name", "", "count", 0));
        } else if (name.equals("qdsapp_price")) {
            // Only the price reply resolves its book from wx_book_id.
            JsonObject book = books.get(toInt(f.get("wx_book_id"), 0));
            if (book == null) {
                return "{\"error\":\"no book\"}";
            }
            return GSON.toJson(map("tagId", String.valueOf(i(book, "id")), "sale_price", String.valueOf(i(book, "sale_price"))));
        } else if (name.equals("books")) {
            return GSON.toJson(bookObjects(f));
        } else if (name.equals("words")) {
            return GSON.toJson(wordObjects(unit));
        } else if (name.equals("getwords_unit")) {
            return GSON.toJson(unitWordObjects(unit));
        } else if (name.equals("getwords")) {
            return GSON.toJson(soundGroups(f.get("wordtext")));
        }
        return null;
    }

    private String getNce(String name, Map<String, String> f, JsonObject unit) {
        // book_id is resolved once; branches that need no book ignore it.
        JsonObject book = books.get(toInt(f.get("book_id"), 0));
        List<Object> list = new ArrayList<Object>();
        if (name.equals("get_quiz_units")) {
            for (JsonObject u : unitsWith(book, "exercises")) {
                // items carries the unit's exercise id array as is.
                list.add(map("id", i(u, "id"), "title", "Unit" + i(u, "no") + " " + s(u, "title"),
                        "summary", String.valueOf(arr(u, "exercises").size()), "items", arr(u, "exercises")));
            }
            return GSON.toJson(list);
        } else if (name.equals("get_quiz_items")) {
            return GSON.toJson(exerciseBank(unit));
        } else if (name.equals("get_video")) {
            return GSON.toJson(videoUnits(book, true));
        } else if (name.equals("get_song")) {
            return GSON.toJson(songUnits(book, true));
        } else if (name.equals("hb_song")) {
            // A null folder gives the songs of every rhyme folder of every book.
            return GSON.toJson(rhymeSongs(null, true));
        } else if (name.equals("hb_books")) {
            for (JsonObject pb : pictureBooks.values()) {
                list.add(map("spelling", s(pb, "cover"), "text", s(pb, "alias"), "translation", String.valueOf(i(pb, "id")),
                        "pronunciation", base("book")));
            }
            return GSON.toJson(list);
        } else if (name.equals("hb_unit")) {
            JsonObject pb = pictureBooks.get(toInt(f.get("book_id"), 0));
            for (JsonObject page : objects(arr(pb, "pages"))) {
                List<Object> cells = new ArrayList<Object>();
                for (JsonObject sentence : objects(arr(page, "sentences"))) {
                    cells.add(map("label", s(sentence, "en"), "text", s(sentence, "cn"), "tag", mediaUrl("hb", s(sentence, "audio"))));
                }
                list.add(map("name", s(page, "picture"), "answer", String.valueOf(i(pb, "id")), "title", s(page, "title"), "cells", cells));
            }
            return GSON.toJson(list);
        } else if (name.equals("hb_words")) {
            for (JsonObject word : wordsOf(pictureBooks.get(toInt(f.get("book_id"), 0)))) {
                JsonObject example = firstSentence(word);
                list.add(map("word", s(word, "word"), "phonetic", s(word, "phonetic"), "category", s(example, "en"),
                        "meaning", s(word, "meaning"), "sentence", s(example, "cn"), "pinyin", "",
                        "audioUrl", mediaUrl("word", s(word, "audio")), "imageUrl", mediaUrl("word", s(word, "image"))));
            }
            return GSON.toJson(list);
        } else if (name.equals("get_diandu_sections")) {
            for (JsonObject u : unitsWith(book, "sections")) {
                list.add(map("size", i(u, "id"), "level", i(book, "id"), "label", "Unit" + i(u, "no") + " " + s(u, "title")));
            }
            // Unit sections, padded to 101 characters when the list is not empty (see pad).
            return pad(list, 101);
        } else if (name.equals("get_diandu_note_datas")) {
            for (Object row : videoNotes(toInt(f.get("unit_id"), 0))) {
                List<?> kv = (List<?>) row;
                list.add(map("key", kv.get(0), "value", kv.get(1)));
            }
            // The notes as key/value maps, padded to 201 characters when the list is not empty.
            return pad(list, 201);
        }
        return null;
    }

    private List<Object> unitRecords(JsonObject book, String user) {
        List<Object> list = new ArrayList<Object>();
        for (JsonObject unit : unitsWith(book, "words")) {
            // Every value is a string: text is the book id, remark the unit id, translation the
            // user's starred-word count and answer the unit's word count.
            list.add(map("sound", unitName(unit), "url", s(unit, "pic"), "text", String.valueOf(i(book, "id")),
                    "translation", String.valueOf(learned(unit, user)), "remark", String.valueOf(i(unit, "id")),
                    "answer", String.valueOf(arr(unit, "words").size())));
        }
        return list;
    }

    private List<Object> pageItems(JsonObject unit) {
        List<Object> list = new ArrayList<Object>();
        for (JsonObject word : wordsOf(unit)) {
            int index = 0;
            // An empty type set and count 0 ask for all six item types, so each word gives up to
            // six items.
            for (Object o : wordItems(word, unit, new HashSet<Integer>(), 0)) {
                List<?> item = (List<?>) o;
                // Indexes follow wordItems' cell order: 0 id, 1 type, 3 question, 4 options, 5
                // option bases, 6 answer, 7 file, 8 base. code counts the word's items from 0.
                list.add(map("key", String.valueOf(item.get(0)), "label", item.get(3), "version", item.get(8),
                        "type", String.valueOf(i(word, "id")), "keyword", item.get(6), "remark", item.get(4),
                        "code", String.valueOf(index++), "nickname", item.get(7), "edition", item.get(5), "hint", String.valueOf(item.get(1))));
            }
        }
        return list;
    }

    private List<Object> pageRecords(JsonObject unit, String user) {
        List<Object> list = new ArrayList<Object>();
        // The book id comes through unitBook; a null unit yields no words, so book is not read
        // then.
        JsonObject book = unit == null ? null : unitBook.get(i(unit, "id"));
        for (JsonObject word : wordsOf(unit)) {
            int id = i(word, "id");
            int[] s = stars(user, id);
            // The meaning's "|" becomes CRLF here, and the stars go out as strings under caption,
            // title and note.
            list.add(map("remark", String.valueOf(id), "kind", s(word, "word"), "sortKey", s(word, "meaning").replace("|", "\r\n"),
                    "keyword", s(word, "phonetic"), "hint", s(word, "audio"), "url", s(word, "audio2"), "category", s(word, "image"),
                    "edition", s(word, "video"), "extra", book == null ? "" : String.valueOf(i(book, "id")),
                    "badge", String.valueOf(i(unit, "id")), "alias", isFavourite(user, id) ? "1" : "0",
                    "caption", String.valueOf(s[READ]), "title", String.valueOf(s[WRITE]), "note", String.valueOf(s[EXAMPLE])));
        }
        return list;
    }

    private List<Object> quizInfos(String user, String unitId) {
        List<Object> list = new ArrayList<Object>();
        for (TestRecord r : records(user, unitId)) {
            // The use time goes out twice, under description and timeLong, and the answers go out
            // under imagePath.
            list.add(map("title", String.valueOf(r.id), "url", r.unitId, "description", String.valueOf(r.useTimes), "imagePath", r.answers,
                    "subtitle", r.time, "extra", r.score, "timeLong", String.valueOf(r.useTimes)));
        }
        return list;
    }

    private Map<String, Object> exerciseBank(JsonObject unit) {
        // Grouped by type, in the order each type first appears in the unit's exercise list.
        Map<Integer, List<Object>> byType = new LinkedHashMap<Integer, List<Object>>();
        for (JsonObject ex : byIds(exercises, arr(unit, "exercises"))) {
            int type = i(ex, "type");
            if (!byType.containsKey(type)) {
                byType.put(type, new ArrayList<Object>());
            }
            byType.get(type).add(map("label", String.valueOf(i(ex, "id")), "prompt", String.valueOf(type), "question", s(ex, "question"),
                    "translation", s(ex, "answerText"), "answerInfo", s(ex, "answerInfo"), "audioFileName", s(ex, "audio"),
                    "imageNames", s(ex, "options"), "imageUrls", optionBases(ex), "proxyBaseUrl", base("exercise"), "title", s(ex, "audio")));
        }
        List<Object> groups = new ArrayList<Object>();
        for (Map.Entry<Integer, List<Object>> e : byType.entrySet()) {
            groups.add(map("title", String.valueOf(e.getKey()), "exercises", e.getValue()));
        }
        return map("groups", groups);
    }

    private List<Object> bookObjects(Map<String, String> f) {
        List<Object> list = new ArrayList<Object>();
        String id = f.get("book_id");
        String grade = f.get("grade");
        for (JsonObject book : books.values()) {
            // Untyped books are left out, as in bookList.
            if (s(book, "type").length() == 0) {
                continue;
            }
            if (id != null && id.length() > 0 && !id.equals(String.valueOf(i(book, "id")))) {
                continue;
            }
            // grade may match either the book's grade or its type.
            if (grade != null && grade.length() > 0 && !grade.equals(s(book, "grade")) && !grade.equals(s(book, "type"))) {
                continue;
            }
            Map<String, Object> b = map("id", String.valueOf(i(book, "id")), "name", s(book, "name"), "grade", s(book, "grade"),
                    "semester", s(book, "semester"), "photo", s(book, "photo"), "photourl", base("book"),
                    "price", String.valueOf(i(book, "price")), "sale_price", String.valueOf(i(book, "sale_price")),
                    "ad_info", s(book, "ad_info"), "detail", s(book, "detail"), "status", "0", "active", false,
                    "publisher", s(book, "publisher"));
            for (Map.Entry<String, JsonElement> e : obj(book, "has").entrySet()) {
                // Each has-flag becomes a has_<name> string key, e.g. has.word 1 gives has_word
                // "1"; getAsString turns numbers into strings.
                b.put("has_" + e.getKey(), e.getValue().getAsString());
            }
            list.add(b);
        }
        return list;
    }

    private List<Object> wordObjects(JsonObject unit) {
        List<Object> list = new ArrayList<Object>();
        // keys = the fields of the word book screens' Word
        JsonObject book = unit == null ? null : unitBook.get(i(unit, "id"));
        for (JsonObject word : wordsOf(unit)) {
            // mediaType is the book id, or "" when the unit is unknown; the meaning's "|" becomes
            // CRLF.
            list.add(map("owner", String.valueOf(i(word, "id")), "body", String.valueOf(i(unit, "id")),
                    "mediaType", book == null ? "" : String.valueOf(i(book, "id")), "heading", s(word, "word"),
                    "description", s(word, "phonetic"), "detail", s(word, "meaning").replace("|", "\r\n"), "caption", s(word, "audio"),
                    "host", base("word"), "sourceUrl", s(word, "audio2"), "tagLine", base("word"), "category", s(word, "video"),
                    "version", s(word, "video"), "subtitle", base("video"), "region", s(word, "image"), "extra", base("word")));
        }
        return list;
    }

    /** The words of a unit as the phonics, alphabet and vowel-rule screens read them (keys = the app's Word fields). */
    private List<Object> unitWordObjects(JsonObject unit) {
        List<Object> list = new ArrayList<Object>();
        for (JsonObject word : wordsOf(unit)) {
            // description and detail both carry the meaning unchanged; sourceUrl is the video
            // base.
            list.add(map("owner", String.valueOf(i(word, "id")), "body", String.valueOf(i(unit, "id")), "heading", s(word, "word"),
                    "description", s(word, "meaning"), "detail", s(word, "meaning"), "category", s(word, "video"), "sourceUrl", base("video")));
        }
        return list;
    }

    private List<Object> soundGroups(String ids) {
        List<Object> list = new ArrayList<Object>();
        // One group per sound id found, in the order of the ids.
        for (JsonObject sound : soundsOf(ids)) {
            List<Object> entries = new ArrayList<Object>();
            for (JsonObject word : objects(arr(sound, "words"))) {
                entries.add(map("key", s(word, "word"), "tagName", s(word, "meaning"), "value", s(word, "audio"), "path", base("sound")));
            }
            List<Object> tags = new ArrayList<Object>();
            for (JsonObject label : objects(arr(sound, "labels"))) {
                int ident = i(label, "ident");
                // ident 8 goes out as 1 and 17 as 3; any other ident is unchanged.
                tags.add(map("ident", String.valueOf(ident == 8 ? 1 : ident == 17 ? 3 : ident), "hint", s(label, "hint"),
                        "code", s(label, "code"), "altText", s(label, "altText"), "color", s(label, "color"), "stamp", base("sound"),
                        "tag", s(label, "tag")));
            }
            list.add(map("groupId", String.valueOf(i(sound, "id")), "label", s(sound, "symbol"), "title", s(sound, "title"),
                    "summary", s(sound, "audio"), "subtitle", s(sound, "video"), "ownerName", s(sound, "audio"),
                    "annotation", s(sound, "description"), "rating", s(sound, "rating"), "note", base("sound"), "footer", base("sound"),
                    "entries", entries, "tags", tags));
        }
        return list;
    }

    // ------------------------------------------------------------------ recorded state

    private void wordTask(String user, Map<String, String> p) {
        // Only the score keys present are recorded; a missing wordid files the stars under word 0.
        String[] keys = {"readscore", "writescore", "examplescore"}; // by kind: READ, WRITE, EXAMPLE
        for (int kind = READ; kind <= EXAMPLE; kind++) {
            if (p.containsKey(keys[kind])) {
                addStars(user, toInt(p.get("wordid"), 0), kind, toInt(p.get(keys[kind]), 0));
            }
        }
    }

    private void addStars(String user, int word, int kind, int value) {
        Map<Integer, int[]> map = stars.get(user);
        if (map == null) {
            map = new HashMap<Integer, int[]>();
            stars.put(user, map);
        }
        int[] s = map.get(word);
        if (s == null) {
            s = new int[3];
            map.put(word, s);
        }
        // Keeps the best score: 3 followed by 1 leaves 3.
        s[kind] = Math.max(s[kind], value);
    }

    private int[] stars(String user, int word) {
        Map<Integer, int[]> map = stars.get(user);
        int[] s = map == null ? null : map.get(word);
        // Returns a fresh zero array, not stored, when nothing was posted for this user or word.
        return s == null ? new int[3] : s;
    }

    /** Words of the unit the user has earned a star for. */
    private int learned(JsonObject unit, String user) {
        int n = 0;
        for (JsonObject word : wordsOf(unit)) {
            int[] s = stars(user, i(word, "id"));
            // Any kind above 0 counts the word once.
            if (s[READ] > 0 || s[WRITE] > 0 || s[EXAMPLE] > 0) {
                n++;
            }
        }
        return n;
    }

    private void favourite(String user, int word, boolean add) {
        Set<Integer> set = favourites.get(user);
        if (set == null) {
            set = new HashSet<Integer>();
            favourites.put(user, set);
        }
        // Adding a word twice, or removing an absent word, leaves the set unchanged.
        if (add) {
            set.add(word);
        } else {
            set.remove(word);
        }
    }

    private boolean isFavourite(String user, int word) {
        Set<Integer> set = favourites.get(user);
        return set != null && set.contains(word);
    }

    /**
     * A pronunciation score 0-100 from the uploaded recording (16-bit PCM at 16 kHz; a WAV header is
     * skipped): the share of its samples above the silence level, times how much of the reference
     * text's length (0.4 s a word) those samples fill. No sound scores 0.
     */
    static String score(byte[] audio, String text) {
        // A missing upload scores like silence.
        byte[] pcm = audio == null ? new byte[0] : audio;
        // Only a RIFF start with at least 44 bytes is treated as WAV, and its fixed 44-byte header
        // is skipped.
        int start = pcm.length >= 44 && new String(pcm, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF") ? 44 : 0;
        int samples = 0;
        int voiced = 0;
        // Two bytes per sample; an odd trailing byte is ignored.
        for (int k = start; k + 1 < pcm.length; k += 2) {
            samples++;
            // Little-endian: the low byte is masked to 0-255 and the high byte shifted and kept
            // signed. A magnitude above 1000 counts as voiced.
            if (Math.abs((short) ((pcm[k] & 0xff) | (pcm[k + 1] << 8))) > 1000) {
                voiced++;
            }
        }
        // Returning here also keeps the division below from running with no samples.
        if (voiced == 0) {
            return "0";
        }
        // An empty or missing text counts as one word.
        int words = text == null || text.trim().isEmpty() ? 1 : text.trim().split("\\s+").length;
        // E.g. 16000 samples with 12000 voiced and a four-word text: 100 × 0.75 × min(1, 12000 /
        // 25600) = 35.16, rounded to 35.
        return String.valueOf(Math.round(100.0 * voiced / samples * Math.min(1, voiced / (words * 0.4 * 16000))));
    }

    private static byte[] firstFile(StandInServer.Request request) {
        // The first file in the files map's iteration order.
        for (byte[] bytes : request.files.values()) {
            return bytes;
        }
        return null;
    }

    /**
     * One filed result; score and rightRate stay the strings that were posted.
     */
    static class TestRecord {
        int id;
        String user;
        String unitId;
        String time;
        int useTimes;
        String score;
        String rightRate;
        String answers;
    }

    // ------------------------------------------------------------------ helpers

    /** A unit by id; a book id stands for the book's first unit. */
    private JsonObject unit(String id) {
        // Unit ids are checked first, so a number that is both a unit id and a book id gives the
        // unit.
        int n = toInt(id, 0);
        if (units.containsKey(n)) {
            return units.get(n);
        }
        JsonObject book = books.get(n);
        if (book != null && arr(book, "units").size() > 0) {
            return arr(book, "units").get(0).getAsJsonObject();
        }
        return null;
    }

    /** The book's units whose list under this key ("words", "exercises", "sections") is not empty. */
    private static List<JsonObject> unitsWith(JsonObject book, String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject unit : objects(arr(book, "units"))) {
            if (arr(unit, key).size() > 0) {
                list.add(unit);
            }
        }
        return list;
    }

    /** The words whose ids a unit or a picture book lists. */
    private List<JsonObject> wordsOf(JsonObject holder) {
        // Ids missing from words are skipped, and a null holder gives none.
        return byIds(words, arr(holder, "words"));
    }

    /** The objects of the map whose ids the array lists, in its order. */
    private static List<JsonObject> byIds(Map<Integer, JsonObject> map, JsonArray ids) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : ids) {
            // A duplicate id in the array gives the object twice.
            if (map.containsKey(e.getAsInt())) {
                list.add(map.get(e.getAsInt()));
            }
        }
        return list;
    }

    /** The phonetic sounds by id, "a,b,c". */
    private List<JsonObject> soundsOf(String ids) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        // Unparsable parts become 0 and are dropped unless a sound has id 0.
        for (String part : (ids == null ? "" : ids).split(",")) {
            JsonObject sound = sounds.get(toInt(part.trim(), 0));
            if (sound != null) {
                list.add(sound);
            }
        }
        return list;
    }

    private static JsonObject firstSentence(JsonObject word) {
        JsonArray sentences = arr(word, "sentences");
        // Returns an empty object when there is no example, so s() and i() on it give "" and 0.
        return sentences.size() > 0 ? sentences.get(0).getAsJsonObject() : new JsonObject();
    }

    /** The bases of a picture exercise's options (types 2 and 6), one a line. */
    private String optionBases(JsonObject ex) {
        int type = i(ex, "type");
        // One exercise base per CRLF-separated option for types 2 and 6, e.g. three options give
        // three lines; other types give "".
        return type == 2 || type == 6 ? repeat(base("exercise"), s(ex, "options").split("\r\n").length) : "";
    }

    private static String unitName(JsonObject unit) {
        return "Unit " + i(unit, "no") + " " + s(unit, "title");
    }

    /** The titles of the word's phrase group ("title|text##title|text"), joined by "##". */
    private String phraseTitles(int groupId) {
        JsonObject group = byId(arr(data, "phraseGroups"), groupId);
        StringBuilder titles = new StringBuilder();
        // E.g. "big|large##small|little" gives "big##small"; an unknown group gives "".
        for (String part : group == null ? new String[0] : s(group, "text").split("##")) {
            titles.append(titles.length() > 0 ? "##" : "").append(part.split("\\|")[0]);
        }
        return titles.toString();
    }

    private static String firstPhrase(JsonObject word) {
        String phrases = s(word, "phrases");
        int bar = phrases.indexOf('|');
        if (bar < 0) {
            return "";
        }
        String rest = phrases.substring(bar + 1);
        int end = rest.indexOf("<i>");
        // E.g. "a|look at<i>x" gives "look at"; without a "|" the result is "".
        return end < 0 ? rest : rest.substring(0, end);
    }

    /** The media base the app appends "&filename=<file>" to. */
    private String base(String dir) {
        return "http://" + s(data, "mediaHost") + "/files?dir=" + dir;
    }

    private String mediaUrl(String dir, String file) {
        return file.length() == 0 ? "" : base(dir) + "&filename=" + file;
    }

    private static String blank(String sentence, String word) {
        String replaced = sentence.replaceFirst("(?i)\\b" + java.util.regex.Pattern.quote(word) + "\\b", "___");
        // When the word is not found, the blank is appended instead.
        return replaced.equals(sentence) ? sentence + " ___" : replaced;
    }

    private static String join(List<JsonObject> list, String separator, Function<JsonObject, String> cell) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < list.size(); k++) {
            // No separator goes before the first cell, and an empty list gives "".
            sb.append(k > 0 ? separator : "").append(cell.apply(list.get(k)));
        }
        return sb.toString();
    }

    private static String repeat(String value, int times) {
        StringBuilder sb = new StringBuilder();
        // A count of 0 gives "".
        for (int k = 0; k < times; k++) {
            if (k > 0) {
                sb.append("\r\n");
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /** "(1,2,3)" as a set; empty when absent. */
    private static Set<Integer> typeList(String value) {
        Set<Integer> set = new HashSet<Integer>();
        if (value == null) {
            return set;
        }
        // Brackets are dropped and the rest split at commas: "(1,4)" gives {1, 4}. An unparsable
        // part becomes -1, which matches no type.
        for (String part : value.replace("(", "").replace(")", "").split(",")) {
            if (part.trim().length() > 0) {
                set.add(toInt(part.trim(), -1));
            }
        }
        return set;
    }

    /**
     * The list as JSON; one with items is padded with trailing spaces to at least the given length
     * (the app takes shorter bodies for "no data").
     */
    private static String pad(List<Object> list, int length) {
        StringBuilder sb = new StringBuilder(GSON.toJson(list));
        // A list that serializes to 60 characters gets 41 spaces to reach 101; an empty list stays
        // "[]".
        while (!list.isEmpty() && sb.length() < length) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private static void index(Map<Integer, JsonObject> map, JsonArray array) {
        for (JsonObject o : objects(array)) {
            // A later object with the same id replaces the earlier one.
            map.put(i(o, "id"), o);
        }
    }

    private static JsonObject byId(JsonArray array, int id) {
        // A linear scan where the first match wins; the elements must be objects.
        for (JsonElement e : array) {
            if (i(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : array) {
            // getAsJsonObject throws for a non-object element.
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static List<Object> list(Object... cells) {
        // A growable copy, since callers such as testRecords add cells afterwards.
        return new ArrayList<Object>(Arrays.asList(cells));
    }

    /** A JSON object of the older API: keys and values in turn, kept in order. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            // Keys sit at even positions with each value after its key; insertion order is kept in
            // the JSON.
            map.put((String) keysAndValues[k], keysAndValues[k + 1]);
        }
        return map;
    }

    private static JsonObject obj(JsonObject o, String key) {
        // A null object, a missing key or a non-object value gives an empty object, so chained
        // reads fall through to their defaults.
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String s(JsonObject o, String key) {
        // Numbers come back in their string form; a missing key or JSON null gives "".
        return o != null && key != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int i(JsonObject o, String key) {
        // A missing key or JSON null gives 0.
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static double d(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static int toInt(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            // Whole numbers are tried first, then decimals, which are truncated: "3.7" gives 3.
            // Anything else gives the fallback.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return fallback;
            }
        }
    }

    private static double toDouble(String value) {
        try {
            // A null value throws NullPointerException here, which is caught along with the parse
            // errors, so it also gives 0.
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
