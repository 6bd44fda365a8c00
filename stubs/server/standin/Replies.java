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

/** Builds the reply bodies. Positional rows follow what the app's screens read by index. */
class Replies {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final JsonObject data;
    private final Map<Integer, JsonObject> books = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> units = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> unitBook = new HashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> words = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> exercises = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> pictureBooks = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> sounds = new LinkedHashMap<Integer, JsonObject>();

    // what the app posted, per user id
    private final Map<String, Integer> deviceUsers = new HashMap<String, Integer>();
    private int nextUserId;
    private final Map<String, Map<Integer, int[]>> stars = new HashMap<String, Map<Integer, int[]>>();
    private final Map<String, Set<Integer>> favourites = new HashMap<String, Set<Integer>>();
    private final List<TestRecord> tests = new ArrayList<TestRecord>();
    private int nextRecordId = 1;

    private static final int READ = 0;
    private static final int WRITE = 1;
    private static final int EXAMPLE = 2;

    Replies(JsonObject data) {
        this.data = data;
        for (JsonElement b : arr(data, "books")) {
            JsonObject book = b.getAsJsonObject();
            books.put(i(book, "id"), book);
            for (JsonElement u : arr(book, "units")) {
                JsonObject unit = u.getAsJsonObject();
                units.put(i(unit, "id"), unit);
                unitBook.put(i(unit, "id"), book);
            }
        }
        for (JsonElement w : arr(data, "words")) {
            words.put(i(w.getAsJsonObject(), "id"), w.getAsJsonObject());
        }
        for (JsonElement e : arr(data, "exercises")) {
            exercises.put(i(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement p : arr(data, "pictureBooks")) {
            pictureBooks.put(i(p.getAsJsonObject(), "id"), p.getAsJsonObject());
        }
        for (JsonElement s : arr(data, "sounds")) {
            sounds.put(i(s.getAsJsonObject(), "id"), s.getAsJsonObject());
        }
        nextUserId = data.has("firstUserId") ? i(data, "firstUserId") : 1001;
    }

    /** data.json from the class path (/standin/data.json), else from stubs/server/standin/. */
    static JsonObject loadData() throws IOException {
        byte[] bytes = StandInServer.resource("data.json");
        if (bytes == null) {
            throw new IOException("standin/data.json not found on the class path or under stubs/server/standin");
        }
        return GSON.fromJson(new String(bytes, StandardCharsets.UTF_8), JsonObject.class);
    }

    // ------------------------------------------------------------------ v3 family

    /** The body of a v3 reply: [errCode, errMsg, funcId, nonce, data], or "" for "no such record". */
    synchronized String v3(String controller, String action, Map<String, String> p, StandInServer.Request request) {
        int funcId = toInt(p.get("funcid"), 0);
        String nonce = p.containsKey("nonce") ? p.get("nonce") : "";
        String user = p.containsKey("userid") ? p.get("userid") : "0";
        String route = controller.toLowerCase(Locale.ROOT) + "/" + action.toLowerCase(Locale.ROOT);
        Object body;
        if (route.equals("serve/userlogin2")) {
            body = login(p);
        } else if (route.equals("ufiles/gethtml")) {
            body = list(s(obj(data, "html"), p.get("filename")));
        } else if (route.equals("ufiles/getdownloadurl")) {
            body = list(s(obj(data, "update"), "url"));
        } else if (route.equals("ufiles/getqcode")) {
            body = list("");
        } else if (route.equals("ufiles/audioscore")) {
            body = list(score(request.files.get("AudioScore"), request.fields.get("FileText")));
        } else if (route.equals("bookdata/bookinfo2")) {
            JsonObject book = books.get(toInt(p.get("bookid"), 0));
            if (book == null) {
                return "";
            }
            body = bookInfo(book);
        } else if (route.equals("bookdata/getbooktype")) {
            body = bookTypes();
        } else if (route.equals("bookdata/getbooklist")) {
            body = bookList(p.get("bookname"));
        } else if (route.equals("bookdata/bookdetail")) {
            body = bookDetail(books.get(toInt(p.get("bookid"), 0)));
        } else if (route.equals("bookdata/bookinbook")) {
            body = booksInGroup(books.get(toInt(p.get("bookid"), 0)), toInt(p.get("groupid"), 0));
        } else if (route.equals("bookdata/wordunit2")) {
            body = wordUnits(books.get(toInt(p.get("bookid"), 0)), user);
        } else if (route.equals("bookdata/wordstudied")) {
            JsonObject unit = unit(p.get("unitid"));
            body = list(unit == null ? 0 : learned(unit, user));
        } else if (route.equals("bookdata/wordlist3")) {
            body = wordList(unit(p.get("unitid")), user, p);
        } else if (route.equals("bookdata/wordsimilar")) {
            JsonObject similar = byId(arr(data, "similar"), toInt(p.get("similarid"), 0));
            body = similar == null ? list() : list(s(similar, "title"), s(similar, "html"));
        } else if (route.equals("bookdata/wordgroup")) {
            JsonObject group = byId(arr(data, "phraseGroups"), toInt(p.get("groupid"), 0));
            body = group == null ? list() : list(s(group, "text"));
        } else if (route.equals("bookdata/textbookunit")) {
            body = textbookUnits(books.get(toInt(p.get("bookid"), 0)));
        } else if (route.equals("bookdata/sentancelist")) {
            body = sentences(unit(p.get("unitid")));
        } else if (route.equals("bookdata/xbnotes")) {
            body = videoNotes(toInt(p.get("unitid"), 0));
        } else if (route.equals("bookdata/videounit")) {
            body = rhymeFolders(books.get(toInt(p.get("bookid"), 0)));
        } else if (route.equals("lesson/songlist")) {
            body = rhymeSongs(toInt(p.get("unitid"), 0));
        } else if (route.equals("transform/videounit")) {
            JsonObject book = books.get(toInt(p.get("bookid"), 0));
            body = "1".equals(p.get("videotype")) ? songUnits(book) : videoUnits(book);
        } else if (route.equals("transform/hbwords")) {
            body = "hb".equals(p.get("wordtype")) ? pictureBookPages(toInt(p.get("bookid"), 0))
                    : pictureBookWords(toInt(p.get("bookid"), 0));
        } else if (route.equals("transform/id_words")) {
            body = soundRows(p);
        } else if (route.equals("transform/word_task")) {
            wordTask(user, p);
            body = list();
        } else if (route.equals("wordbook/addword")) {
            favourite(user, toInt(p.get("wordid"), 0), toInt(p.get("unitid"), 0) != -1);
            body = list();
        } else if (route.equals("game/gameunit")) {
            body = gameUnits(books.get(toInt(p.get("bookid"), 0)));
        } else if (route.equals("game/gameword")) {
            body = gameWords(unit(p.get("unitid")));
        } else if (route.equals("exerdata/exerunit2")) {
            body = exerciseUnits(books.get(toInt(p.get("bookid"), 0)));
        } else if (route.equals("exerdata/exerlist")) {
            body = exerciseList(unit(p.get("unitid")), p);
        } else if (route.equals("exerdata/submitjsontest")) {
            body = submitTest(user, p);
        } else if (route.equals("exerdata/getexerrecord")) {
            body = testRecords(user, p.get("unitid"));
        } else if (route.equals("wxpay/wxreqpay")) {
            // an order for the payment app; nothing is paid (WeChat is not installed on the host)
            body = list(0, "success", "", new JsonObject());
        } else if (route.equals("alipay/alireqpay")) {
            // an order string for PayTask, whose stand-in always answers "cancelled"
            body = list("", "standin_order_" + user + "_" + p.get("bookid"));
        } else if (action.equalsIgnoreCase("getpaycode")) {
            // a trade number and a code to scan that nothing can pay; querypay stays NOTPAY
            String tradeNo = "U" + user + "B" + p.get("bookid") + "A" + controller.toLowerCase(Locale.ROOT) + nonce;
            body = list(0, "success", tradeNo, "standin-pay:" + tradeNo);
        } else if (action.equalsIgnoreCase("querypay")) {
            body = list("NOTPAY", 0, "", "");
        } else if (route.equals("wxpay/findpay") || route.equals("alipay/findpay") || route.equals("userdata/getpays")
                || route.equals("alipay/findaliauth") || route.equals("wxpay/qrcode") || route.equals("serve/appinfo")
                || route.equals("serve/servicecode")) {
            body = list();
        } else {
            return GSON.toJson(list(1, "unknown endpoint " + controller + "/" + action, funcId, nonce, list()));
        }
        return GSON.toJson(list(0, "", funcId, nonce, body));
    }

    private List<Object> login(Map<String, String> p) {
        JsonObject cfg = obj(data, "login");
        int userId = toInt(p.get("userid"), 0);
        String device = p.containsKey("deviceid") ? p.get("deviceid") : "";
        if (userId <= 0) {
            Integer known = deviceUsers.get(device);
            userId = known != null ? known : nextUserId++;
        }
        deviceUsers.put(device, userId);
        // cell 5 (free) stays 0: the login never makes a user free
        return list(userId, i(cfg, "scrollMode"), i(cfg, "fontSize"), s(cfg, "bookName"), s(cfg, "themeName"), 0,
                adRows(), list(0, 0, i(cfg, "adThreshold")), s(cfg, "notice"), s(cfg, "wxAppId"));
    }

    private List<Object> adRows() {
        List<Object> rows = new ArrayList<Object>();
        for (JsonElement e : arr(data, "ads")) {
            JsonObject ad = e.getAsJsonObject();
            rows.add(list(s(ad, "subtitle"), s(ad, "isbn"), i(ad, "status"), i(ad, "count"), s(ad, "publisher")));
        }
        return rows;
    }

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

    private List<Object> bookTypes() {
        List<Object> rows = new ArrayList<Object>();
        for (JsonElement e : arr(data, "bookTypes")) {
            rows.add(list(i(e.getAsJsonObject(), "id"), s(e.getAsJsonObject(), "name")));
        }
        return rows;
    }

    private List<Object> bookList(String typeName) {
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject book : books.values()) {
            String type = s(book, "type");
            if (type.length() > 0 && (typeName == null || typeName.length() == 0 || type.equals(typeName))) {
                rows.add(list(i(book, "id"), s(book, "publisher"), s(book, "grade"), s(book, "photo"), base("book"),
                        s(book, "listname")));
            }
        }
        return rows;
    }

    private List<Object> bookDetail(JsonObject book) {
        if (book == null) {
            return list(0);
        }
        // pay_money -1: not bought
        return list(i(book, "id"), i(book, "price"), i(book, "sale_price"), s(book, "detail"), s(book, "ad_info"), -1, "", "");
    }

    private List<Object> booksInGroup(JsonObject book, int group) {
        List<Object> rows = new ArrayList<Object>();
        if (book == null) {
            return rows;
        }
        for (JsonElement e : arr(book, group == 1 ? "pictureBooks" : "wordBooks")) {
            int id = e.getAsInt();
            JsonObject member = group == 1 ? pictureBooks.get(id) : books.get(id);
            if (member != null) {
                rows.add(list(id, s(member, "name"), s(member, "alias"), group == 1 ? s(member, "cover") : s(member, "photo"),
                        base("book")));
            }
        }
        return rows;
    }

    private List<Object> wordUnits(JsonObject book, String user) {
        List<Object> rows = new ArrayList<Object>();
        if (book == null) {
            return rows;
        }
        int index = 0;
        for (JsonElement e : arr(book, "units")) {
            JsonObject unit = e.getAsJsonObject();
            if (arr(unit, "words").size() == 0) {
                continue;
            }
            index++;
            rows.add(list(index, i(unit, "id"), unitName(unit), s(unit, "pic"), base("unit"), learned(unit, user),
                    arr(unit, "words").size(), 0, 0, 0, 0, 0, s(book, "name"), s(book, "semester")));
        }
        return rows;
    }

    /** One wordlist3 row per word of the unit (44 cells; cell 42 the word's exercise items). */
    private List<Object> wordList(JsonObject unit, String user, Map<String, String> p) {
        List<Object> rows = new ArrayList<Object>();
        if (unit == null) {
            return rows;
        }
        boolean withItems = toInt(p.get("exercise"), 0) > 0;
        Set<Integer> types = typeList(p.get("type"));
        int count = toInt(p.get("count"), 0);
        for (JsonObject word : unitWords(unit)) {
            rows.add(wordRow(word, unit, user, withItems ? wordItems(word, unit, types, count) : new ArrayList<Object>()));
        }
        return rows;
    }

    private List<Object> wordRow(JsonObject word, JsonObject unit, String user, List<Object> items) {
        int id = i(word, "id");
        int[] s = stars(user, id);
        List<JsonObject> sentences = objects(arr(word, "sentences"));
        StringBuilder all = new StringBuilder();
        StringBuilder allAudio = new StringBuilder();
        StringBuilder allBases = new StringBuilder();
        for (JsonObject sentence : sentences) {
            if (all.length() > 0) {
                all.append("\r\n");
                allAudio.append("##");
                allBases.append("##");
            }
            all.append(s(sentence, "en")).append("##").append(s(sentence, "cn"));
            allAudio.append(s(sentence, "audio"));
            allBases.append(base("word"));
        }
        JsonObject first = sentences.isEmpty() ? new JsonObject() : sentences.get(0);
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
        row.add("");                                                    // 17 collocations (word detail "搭配")
        row.add(sentences.isEmpty() ? "" : s(first, "en") + "##" + s(first, "cn")); // 18 first example
        row.add(s(first, "audio"));                                     // 19 its audio
        row.add(sentences.isEmpty() ? "" : base("word"));               // 20 its base
        row.add("");                                                    // 21 spelling note (word detail "拼写")
        row.add(all.toString());                                        // 22 examples "en##cn", one a line
        row.add(allAudio.toString());                                   // 23 their audio, "##"
        row.add(allBases.toString());                                   // 24 their bases, "##"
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
        row.add(0);
        row.add(0);
        row.add(0);
        row.add(0);
        row.add(0);                                                     // 36-40
        row.add(s[EXAMPLE]);                                            // 41 example stars
        row.add(items);                                                 // 42 exercise items
        row.add(s(word, "phonetic"));                                   // 43 phonetic
        return row;
    }

    /**
     * The word's exercise items, one per asked type (1 choice, 2 picture choice, 3 word order,
     * 4 listening, 5 fill the sentences, 6 drag words onto pictures), built from the word and the
     * other words of its unit: [id, type, _, question, options, option bases, answer, file, base, desc, _].
     */
    private List<Object> wordItems(JsonObject word, JsonObject unit, Set<Integer> types, int count) {
        List<Object> items = new ArrayList<Object>();
        int id = i(word, "id");
        String w = s(word, "word");
        List<JsonObject> others = new ArrayList<JsonObject>();
        for (JsonObject o : unitWords(unit)) {
            if (i(o, "id") != id && others.size() < 2) {
                others.add(o);
            }
        }
        List<JsonObject> choices = new ArrayList<JsonObject>(others);
        int answer = id % (others.size() + 1);
        choices.add(answer, word);
        JsonObject sentence = arr(word, "sentences").size() > 0 ? arr(word, "sentences").get(0).getAsJsonObject() : new JsonObject();
        String en = s(sentence, "en");
        String cn = s(sentence, "cn");
        String base = base("word");
        for (int type = 1; type <= 6; type++) {
            if (!types.isEmpty() && !types.contains(type)) {
                continue;
            }
            int itemId = id * 10 + type;
            if (type == 1) {
                items.add(list(itemId, 1, "", s(word, "meaning") + "^看图，选出正确的单词", join(choices, "word", "\r\n"), "",
                        String.valueOf(answer), s(word, "image"), base, "", ""));
            } else if (type == 2) {
                items.add(list(itemId, 2, "", blank(en, w) + "^" + cn, join(choices, "image", "\r\n"), repeat(base, choices.size()),
                        answer + "^" + w, s(word, "audio"), base, "", ""));
            } else if (type == 3) {
                if (en.length() > 0) {
                    items.add(list(itemId, 3, "", cn, "", "", en.trim().replaceAll("\\s+", "^"), "", base, "", ""));
                }
            } else if (type == 4) {
                items.add(list(itemId, 4, "", "Listen and choose.^听录音，选出你听到的单词", join(choices, "word", "\r\n"), "",
                        String.valueOf(answer), s(word, "audio"), base,
                        "<font color=\"red\">" + w + "</font>&nbsp;" + s(word, "meaning"), ""));
            } else if (type == 5) {
                List<JsonObject> pair = new ArrayList<JsonObject>();
                pair.add(word);
                if (!others.isEmpty()) {
                    pair.add(others.get(0));
                }
                StringBuilder lines = new StringBuilder();
                StringBuilder answers = new StringBuilder();
                for (JsonObject o : pair) {
                    JsonObject os = arr(o, "sentences").size() > 0 ? arr(o, "sentences").get(0).getAsJsonObject() : new JsonObject();
                    if (lines.length() > 0) {
                        lines.append("##");
                        answers.append("^");
                    }
                    lines.append(blank(s(os, "en"), s(o, "word"))).append("^").append(s(os, "cn"));
                    answers.append(s(o, "word"));
                }
                items.add(list(itemId, 5, "", "选出句子所缺的单词", lines.toString(), "", answers.toString(), "", base, "", ""));
            } else {
                items.add(list(itemId, 6, "", "把单词拖到对应的图片上", join(choices, "image", "\r\n"), repeat(base, choices.size()),
                        join(choices, "word", "^"), "", base, "", ""));
            }
        }
        return items;
    }

    private List<Object> textbookUnits(JsonObject book) {
        List<Object> rows = new ArrayList<Object>();
        if (book == null) {
            return rows;
        }
        for (JsonElement e : arr(book, "units")) {
            JsonObject unit = e.getAsJsonObject();
            if (arr(unit, "sections").size() > 0) {
                rows.add(list(i(unit, "id"), "Unit" + i(unit, "no"), s(unit, "title"), s(unit, "pic")));
            }
        }
        return rows;
    }

    /** One row of 69 cells per sentence of the unit's text, with up to three word slots. */
    private List<Object> sentences(JsonObject unit) {
        List<Object> rows = new ArrayList<Object>();
        if (unit == null) {
            return rows;
        }
        int sectionNo = 0;
        for (JsonElement se : arr(unit, "sections")) {
            JsonObject section = se.getAsJsonObject();
            sectionNo++;
            for (JsonElement e : arr(section, "sentences")) {
                JsonObject sentence = e.getAsJsonObject();
                Object[] row = new Object[69];
                Arrays.fill(row, "");
                row[0] = i(sentence, "id");
                row[1] = sectionNo;
                row[2] = s(section, "title");
                row[3] = s(section, "audio");
                row[4] = base("text");
                row[5] = s(sentence, "en");
                row[6] = s(sentence, "cn");
                row[7] = d(sentence, "start");
                row[8] = d(sentence, "end");
                row[11] = s(sentence, "note");
                row[12] = i(sentence, "repeat");
                int[][] slots = {
                        {16, 17, 19, 21, 22, 23, 24, 47, 48, 49, 50, 52, 66, 13},
                        {26, 27, 29, 31, 32, 33, 34, 53, 54, 55, 56, 58, 67, 14},
                        {36, 37, 39, 41, 42, 43, 44, 59, 60, 61, 62, 64, 68, 15}};
                int k = 0;
                for (JsonElement we : arr(sentence, "words")) {
                    JsonObject word = words.get(we.getAsInt());
                    if (word == null || k >= 3) {
                        continue;
                    }
                    int[] c = slots[k++];
                    JsonObject example = arr(word, "sentences").size() > 0 ? arr(word, "sentences").get(0).getAsJsonObject() : new JsonObject();
                    String meaning = s(word, "meaning");
                    row[c[0]] = s(word, "word");                                 // word
                    row[c[1]] = s(word, "phonetic");                             // phonetic
                    row[c[2]] = s(word, "audio");                                // audio file
                    row[c[3]] = meaning;                                         // explanation ("|" = new line)
                    row[c[4]] = s(example, "en");                                // example
                    row[c[5]] = s(example, "cn");                                // its translation
                    row[c[6]] = meaning.indexOf('.') > 0 ? meaning.substring(0, meaning.indexOf('.') + 1) : ""; // word class
                    row[c[7]] = i(word, "id");                                   // slot id (> 0 enables the slot)
                    row[c[8]] = s(word, "synonyms");                             // note
                    JsonObject similar = byId(arr(data, "similar"), i(word, "similarId"));
                    row[c[9]] = similar == null ? "" : s(similar, "html");       // differentiation (HTML)
                    row[c[10]] = firstPhrase(word);                              // phrase
                    row[c[11]] = k == 1 ? 1 : 0;                                 // 1 = important word
                    row[c[12]] = "";                                             // remark
                    row[c[13]] = arr(unit, "words").contains(we) ? "1" : "2";   // "1" = key word of the unit
                }
                row[65] = section.has("page") ? i(section, "page") : -1;     // page in the textbook
                rows.add(new ArrayList<Object>(Arrays.asList(row)));
            }
        }
        return rows;
    }

    private List<Object> videoUnits(JsonObject book) {
        List<Object> rows = new ArrayList<Object>();
        if (book == null) {
            return rows;
        }
        for (JsonElement ue : arr(book, "videoUnits")) {
            JsonObject unit = ue.getAsJsonObject();
            List<Object> lessons = new ArrayList<Object>();
            for (JsonElement le : arr(unit, "lessons")) {
                JsonObject lesson = le.getAsJsonObject();
                List<Object> videos = new ArrayList<Object>();
                for (JsonElement ve : arr(lesson, "videos")) {
                    JsonObject video = ve.getAsJsonObject();
                    videos.add(list(i(video, "id"), s(video, "start"), s(video, "end"), s(video, "en"), s(video, "cn")));
                }
                lessons.add(list(i(lesson, "id"), s(lesson, "name"), s(lesson, "file"), videos.size(),
                        mediaUrl("video", s(lesson, "file")), videos));
            }
            rows.add(list(i(unit, "id"), s(unit, "name"), s(unit, "sub"), s(unit, "file"), lessons.size(), lessons));
        }
        return rows;
    }

    private List<Object> songUnits(JsonObject book) {
        List<Object> rows = new ArrayList<Object>();
        if (book == null) {
            return rows;
        }
        for (JsonElement ue : arr(book, "songUnits")) {
            JsonObject unit = ue.getAsJsonObject();
            List<Object> songs = new ArrayList<Object>();
            for (JsonElement se : arr(unit, "songs")) {
                JsonObject song = se.getAsJsonObject();
                List<Object> lines = new ArrayList<Object>();
                int n = 0;
                for (JsonElement le : arr(song, "lines")) {
                    JsonObject line = le.getAsJsonObject();
                    lines.add(list(++n, s(line, "start"), s(line, "end"), s(line, "en"), s(line, "cn")));
                }
                songs.add(list(i(song, "id"), s(song, "name"), s(song, "file"), lines.size(), mediaUrl("song", s(song, "file")), lines));
            }
            rows.add(list(i(unit, "sort"), s(unit, "name"), s(book, "publisher"), s(book, "grade"), songs.size(), songs));
        }
        return rows;
    }

    private List<Object> rhymeFolders(JsonObject book) {
        List<Object> rows = new ArrayList<Object>();
        if (book == null) {
            return rows;
        }
        for (JsonElement e : arr(book, "rhymeFolders")) {
            JsonObject folder = e.getAsJsonObject();
            rows.add(list(i(folder, "id"), s(folder, "name"), arr(folder, "songs").size()));
        }
        return rows;
    }

    private List<Object> rhymeSongs(int folderId) {
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject book : books.values()) {
            for (JsonElement e : arr(book, "rhymeFolders")) {
                JsonObject folder = e.getAsJsonObject();
                if (i(folder, "id") == folderId) {
                    for (JsonElement se : arr(folder, "songs")) {
                        JsonObject song = se.getAsJsonObject();
                        rows.add(list(i(song, "id"), s(song, "name"), s(song, "file"), mediaUrl("song", s(song, "file"))));
                    }
                }
            }
        }
        return rows;
    }

    /** [key, value] notes of the video (or lesson, or video unit) with this id. */
    private List<Object> videoNotes(int id) {
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject book : books.values()) {
            for (JsonElement ue : arr(book, "videoUnits")) {
                JsonObject unit = ue.getAsJsonObject();
                for (JsonElement le : arr(unit, "lessons")) {
                    JsonObject lesson = le.getAsJsonObject();
                    for (JsonElement ve : arr(lesson, "videos")) {
                        JsonObject video = ve.getAsJsonObject();
                        if (id == i(video, "id") || id == i(lesson, "id") || id == i(unit, "id")) {
                            for (JsonElement n : arr(video, "notes")) {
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
        List<Object> rows = new ArrayList<Object>();
        JsonObject book = pictureBooks.get(bookId);
        if (book == null) {
            return rows;
        }
        int pageNo = 0;
        for (JsonElement pe : arr(book, "pages")) {
            JsonObject page = pe.getAsJsonObject();
            StringBuilder cells = new StringBuilder();
            StringBuilder texts = new StringBuilder();
            StringBuilder sounds = new StringBuilder();
            for (JsonElement se : arr(page, "sentences")) {
                JsonObject sentence = se.getAsJsonObject();
                if (cells.length() > 0) {
                    cells.append("\r\n");
                    texts.append("##");
                    sounds.append("##");
                }
                cells.append(s(sentence, "en")).append("##").append(s(sentence, "cn"));
                texts.append(s(sentence, "cn"));
                sounds.append(mediaUrl("hb", s(sentence, "audio")));
            }
            rows.add(list(bookId, ++pageNo, i(page, "id"), s(page, "picture"), String.valueOf(pageNo), s(page, "title"), "", "",
                    s(page, "picture"), cells.toString(), texts.toString(), "", base("hb"), sounds.toString()));
        }
        return rows;
    }

    /** Words of a picture book (or of a book's units): [id, bookId, n, bookName, word, meaning, meaning, phonetic, sentence, _, _, audioUrl, imageUrl, _]. */
    private List<Object> pictureBookWords(int bookId) {
        List<Object> rows = new ArrayList<Object>();
        List<JsonObject> list = new ArrayList<JsonObject>();
        String name = "";
        if (pictureBooks.containsKey(bookId)) {
            name = s(pictureBooks.get(bookId), "name");
            for (JsonElement e : arr(pictureBooks.get(bookId), "words")) {
                if (words.containsKey(e.getAsInt())) {
                    list.add(words.get(e.getAsInt()));
                }
            }
        } else if (books.containsKey(bookId)) {
            name = s(books.get(bookId), "name");
            for (JsonElement ue : arr(books.get(bookId), "units")) {
                list.addAll(unitWords(ue.getAsJsonObject()));
            }
        }
        int n = 0;
        for (JsonObject word : list) {
            JsonObject example = arr(word, "sentences").size() > 0 ? arr(word, "sentences").get(0).getAsJsonObject() : new JsonObject();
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
        String ids = p.containsKey("ids") ? p.get("ids") : "";
        for (String part : ids.split(",")) {
            JsonObject sound = sounds.get(toInt(part.trim(), 0));
            if (sound == null) {
                continue;
            }
            StringBuilder keys = new StringBuilder();
            StringBuilder values = new StringBuilder();
            StringBuilder extras = new StringBuilder();
            for (JsonElement we : arr(sound, "words")) {
                JsonObject word = we.getAsJsonObject();
                if (keys.length() > 0) {
                    keys.append("\r\n");
                    values.append("##");
                    extras.append("##");
                }
                keys.append(s(word, "word")).append("##").append(s(word, "meaning"));
                values.append(s(word, "audio"));
                extras.append(base("sound"));
            }
            List<Object> labels = new ArrayList<Object>();
            int n = 0;
            for (JsonElement le : arr(sound, "labels")) {
                JsonObject label = le.getAsJsonObject();
                n++;
                if (!withItems || (!types.isEmpty() && !types.contains(i(label, "ident")))) {
                    continue;
                }
                labels.add(list(i(sound, "id") * 10 + n, i(label, "ident"), "", s(label, "hint"), s(label, "code"), "",
                        s(label, "altText"), s(label, "color"), base("sound"), s(label, "tag"), "0"));
            }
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
            row[18] = keys.toString();
            row[19] = values.toString();
            row[20] = extras.toString();
            row[22] = s(sound, "rating");
            row[23] = s(sound, "audio");
            row[24] = base("sound");                    // base of the audio in cell 23
            row[32] = labels;
            rows.add(new ArrayList<Object>(Arrays.asList(row)));
        }
        return rows;
    }

    private List<Object> gameUnits(JsonObject book) {
        List<Object> rows = new ArrayList<Object>();
        if (book == null) {
            return rows;
        }
        int index = 0;
        for (JsonElement e : arr(book, "units")) {
            JsonObject unit = e.getAsJsonObject();
            if (arr(unit, "words").size() > 0) {
                rows.add(list(0, i(unit, "id"), unitName(unit), arr(unit, "words").size(), i(unit, "id"), ++index));
            }
        }
        return rows;
    }

    private List<Object> gameWords(JsonObject unit) {
        List<Object> rows = new ArrayList<Object>();
        if (unit == null) {
            return rows;
        }
        for (JsonObject word : unitWords(unit)) {
            rows.add(list(i(word, "id"), s(word, "word"), s(word, "meaning")));
        }
        return rows;
    }

    private List<Object> exerciseUnits(JsonObject book) {
        List<Object> rows = new ArrayList<Object>();
        if (book == null) {
            return rows;
        }
        for (JsonElement e : arr(book, "units")) {
            JsonObject unit = e.getAsJsonObject();
            int count = arr(unit, "exercises").size();
            if (count > 0) {
                rows.add(list(i(unit, "id"), 1, "Unit" + i(unit, "no") + " " + s(unit, "title"), String.valueOf(count), "0"));
            }
        }
        return rows;
    }

    /** The unit's test: [id, type, question, options, option bases, answerInfo, audio, base, comment, answerText, image]. */
    private List<Object> exerciseList(JsonObject unit, Map<String, String> p) {
        List<Object> rows = new ArrayList<Object>();
        if (unit == null) {
            return rows;
        }
        Set<Integer> types = typeList(p.get("typelist"));
        int count = toInt(p.get("count"), 0);
        for (JsonElement e : arr(unit, "exercises")) {
            JsonObject ex = exercises.get(e.getAsInt());
            if (ex == null || (!types.isEmpty() && !types.contains(i(ex, "type")))) {
                continue;
            }
            if (count > 0 && rows.size() >= count) {
                break;
            }
            int type = i(ex, "type");
            String options = s(ex, "options");
            String bases = type == 2 || type == 6 ? repeat(base("exercise"), options.split("\r\n").length) : "";
            rows.add(list(i(ex, "id"), type, s(ex, "question"), options, bases, s(ex, "answerInfo"), s(ex, "audio"),
                    base("exercise"), s(ex, "comment"), s(ex, "answerText"), s(ex, "image")));
        }
        return rows;
    }

    private List<Object> submitTest(String user, Map<String, String> p) {
        TestRecord record = new TestRecord();
        record.id = nextRecordId++;
        record.user = user;
        record.unitId = p.containsKey("unitid") ? p.get("unitid") : "";
        record.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        record.useTimes = toInt(p.get("usetimes"), 0);
        record.score = p.containsKey("score") ? p.get("score") : "0";
        record.rightRate = p.containsKey("rightrate") ? p.get("rightrate") : "0";
        record.answers = p.containsKey("answers") ? p.get("answers") : "";
        tests.add(record);
        List<Object> rows = new ArrayList<Object>();
        for (TestRecord r : records(user, record.unitId)) {
            rows.add(list(r.id, r.time, r.useTimes, (int) toDouble(r.score), r.rightRate));
        }
        return rows;
    }

    /** The unit's results, newest first: [id, time, seconds, score, right rate, answers]; 138 answers the first five. */
    private List<Object> testRecords(String user, String unitId) {
        List<Object> rows = new ArrayList<Object>();
        for (TestRecord r : records(user, unitId)) {
            rows.add(list(r.id, r.time, r.useTimes, (int) toDouble(r.score), r.rightRate, r.answers));
        }
        return rows;
    }

    /** The user's results for a unit, newest first. */
    private List<TestRecord> records(String user, String unitId) {
        List<TestRecord> list = new ArrayList<TestRecord>();
        for (TestRecord r : tests) {
            if (r.user.equals(user) && r.unitId.equals(unitId == null ? "" : unitId)) {
                list.add(r);
            }
        }
        Collections.reverse(list);
        return list;
    }

    // ------------------------------------------------------------------ legacy family

    /** The body of an older-API reply (JSON whose keys are the app model's field names), or null. */
    synchronized String legacy(String host, String family, String name, StandInServer.Request request) {
        Map<String, String> f = request.fields;
        String user = f.containsKey("user_id") ? f.get("user_id") : "0";
        if (name.equals("stt")) {
            Map<String, Object> score = new LinkedHashMap<String, Object>();
            score.put("score", Double.parseDouble(score(firstFile(request), f.get("text"))));
            return GSON.toJson(score);
        }
        if (family.equals("get_nce")) {
            return getNce(name, f, user);
        }
        if (name.equals("ads")) {
            List<Object> ads = new ArrayList<Object>();
            for (JsonElement e : arr(data, "ads")) {
                ads.add(e);
            }
            return GSON.toJson(ads);
        } else if (name.equals("myorder")) {
            return "[]";
        } else if (name.equals("version")) {
            JsonObject update = obj(data, "update");
            if (s(update, "url").length() == 0) {
                return "{\"error\":\"no update\"}";
            }
            Map<String, Object> v = new LinkedHashMap<String, Object>();
            v.put("id", i(update, "versionCode"));
            v.put("name", s(update, "versionName"));
            v.put("code", s(update, "url"));
            v.put("versionCode", i(update, "versionCode"));
            return GSON.toJson(v);
        } else if (name.equals("get_baidu_access_token")) {
            return "{\"error\":\"no token\"}";
        } else if (name.equals("app_share")) {
            return GSON.toJson(arr(data, "appShare"));
        } else if (name.equals("queryorder") || name.equals("queryorder3")) {
            return "{\"error\":\"NOTPAY\"}";
        } else if (name.equals("unifiedorder3")) {
            return "{}";
        } else if (name.equals("unifiedorder")) {
            return "null";
        } else if (name.equals("word_operate")) {
            favourite(user, toInt(f.get("word_id"), 0), "favorite".equals(f.get("action")));
            return "{\"count\":0}";
        } else if (name.equals("user_completed_task")) {
            int word = toInt(f.get("word_id"), 0);
            if (f.containsKey("task1")) {
                addStars(user, word, EXAMPLE, toInt(f.get("task1"), 0));
            }
            if (f.containsKey("task2")) {
                addStars(user, word, READ, toInt(f.get("task2"), 0));
            }
            if (f.containsKey("task3")) {
                addStars(user, word, WRITE, toInt(f.get("task3"), 0));
            }
            return "{\"success\":true}";
        } else if (name.equals("units")) {
            return GSON.toJson(unitRecords(books.get(toInt(f.get("book_id"), 0)), user));
        } else if (name.equals("exercise")) {
            return GSON.toJson(pageItems(unit(f.get("unit_id"))));
        } else if (name.equals("qn_words")) {
            return GSON.toJson(pageRecords(unit(f.get("unit_id")), user));
        } else if (name.equals("add_user_quiz")) {
            TestRecord record = new TestRecord();
            record.id = nextRecordId++;
            record.user = user;
            record.unitId = f.containsKey("unit_id") ? f.get("unit_id") : "";
            record.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
            record.useTimes = toInt(f.get("time_long"), 0);
            record.score = f.containsKey("score") ? f.get("score") : "0";
            record.rightRate = f.containsKey("accuracy") ? f.get("accuracy") : "0";
            record.answers = f.containsKey("answer") ? f.get("answer") : "";
            tests.add(record);
            return GSON.toJson(quizInfos(user, record.unitId));
        } else if (name.equals("user_quiz")) {
            return GSON.toJson(quizInfos(user, f.get("unit_id")));
        } else if (name.equals("book_status")) {
            JsonObject book = books.get(toInt(f.get("book_id"), 0));
            Map<String, Object> status = new LinkedHashMap<String, Object>();
            status.put("success", false);
            status.put("active", false);
            status.put("name", ""); // no share code: nothing was bought
            status.put("count", 0);
            return GSON.toJson(status);
        } else if (name.equals("qdsapp_price")) {
            JsonObject book = books.get(toInt(f.get("wx_book_id"), 0));
            if (book == null) {
                return "{\"error\":\"no book\"}";
            }
            Map<String, Object> price = new LinkedHashMap<String, Object>();
            price.put("tagId", String.valueOf(i(book, "id")));
            price.put("sale_price", String.valueOf(i(book, "sale_price")));
            return GSON.toJson(price);
        } else if (name.equals("books")) {
            return GSON.toJson(bookObjects(f));
        } else if (name.equals("words")) {
            return GSON.toJson(wordObjects(unit(f.get("unit_id"))));
        } else if (name.equals("getwords_unit")) {
            return GSON.toJson(unitWordObjects(unit(f.get("unit_id"))));
        } else if (name.equals("getwords")) {
            return GSON.toJson(soundGroups(f.get("wordtext")));
        }
        return null;
    }

    private String getNce(String name, Map<String, String> f, String user) {
        JsonObject book = books.get(toInt(f.get("book_id"), 0));
        if (name.equals("get_quiz_units")) {
            List<Object> list = new ArrayList<Object>();
            if (book != null) {
                for (JsonElement e : arr(book, "units")) {
                    JsonObject unit = e.getAsJsonObject();
                    if (arr(unit, "exercises").size() > 0) {
                        Map<String, Object> u = new LinkedHashMap<String, Object>();
                        u.put("id", i(unit, "id"));
                        u.put("title", "Unit" + i(unit, "no") + " " + s(unit, "title"));
                        u.put("summary", String.valueOf(arr(unit, "exercises").size()));
                        u.put("items", arr(unit, "exercises"));
                        list.add(u);
                    }
                }
            }
            return GSON.toJson(list);
        } else if (name.equals("get_quiz_items")) {
            return GSON.toJson(exerciseBank(unit(f.get("unit_id"))));
        } else if (name.equals("get_video")) {
            return GSON.toJson(videoObjects(book));
        } else if (name.equals("get_song")) {
            return GSON.toJson(songObjects(book));
        } else if (name.equals("hb_song")) {
            List<Object> list = new ArrayList<Object>();
            for (JsonObject b : books.values()) {
                for (JsonElement fe : arr(b, "rhymeFolders")) {
                    for (JsonElement se : arr(fe.getAsJsonObject(), "songs")) {
                        JsonObject song = se.getAsJsonObject();
                        Map<String, Object> d = new LinkedHashMap<String, Object>();
                        d.put("name", s(song, "name"));
                        d.put("price", mediaUrl("song", s(song, "file")));
                        d.put("description", s(song, "file"));
                        list.add(d);
                    }
                }
            }
            return GSON.toJson(list);
        } else if (name.equals("hb_books")) {
            List<Object> list = new ArrayList<Object>();
            for (JsonObject pb : pictureBooks.values()) {
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("spelling", s(pb, "cover"));
                r.put("text", s(pb, "alias"));
                r.put("translation", String.valueOf(i(pb, "id")));
                r.put("pronunciation", base("book"));
                list.add(r);
            }
            return GSON.toJson(list);
        } else if (name.equals("hb_unit")) {
            List<Object> list = new ArrayList<Object>();
            JsonObject pb = pictureBooks.get(toInt(f.get("book_id"), 0));
            if (pb != null) {
                for (JsonElement pe : arr(pb, "pages")) {
                    JsonObject page = pe.getAsJsonObject();
                    List<Object> cells = new ArrayList<Object>();
                    for (JsonElement se : arr(page, "sentences")) {
                        JsonObject sentence = se.getAsJsonObject();
                        Map<String, Object> cell = new LinkedHashMap<String, Object>();
                        cell.put("label", s(sentence, "en"));
                        cell.put("text", s(sentence, "cn"));
                        cell.put("tag", mediaUrl("hb", s(sentence, "audio")));
                        cells.add(cell);
                    }
                    Map<String, Object> group = new LinkedHashMap<String, Object>();
                    group.put("name", s(page, "picture"));
                    group.put("answer", String.valueOf(i(pb, "id")));
                    group.put("title", s(page, "title"));
                    group.put("cells", cells);
                    list.add(group);
                }
            }
            return GSON.toJson(list);
        } else if (name.equals("hb_words")) {
            List<Object> list = new ArrayList<Object>();
            JsonObject pb = pictureBooks.get(toInt(f.get("book_id"), 0));
            if (pb != null) {
                for (JsonElement e : arr(pb, "words")) {
                    JsonObject word = words.get(e.getAsInt());
                    if (word == null) {
                        continue;
                    }
                    JsonObject example = arr(word, "sentences").size() > 0 ? arr(word, "sentences").get(0).getAsJsonObject() : new JsonObject();
                    Map<String, Object> d = new LinkedHashMap<String, Object>();
                    d.put("word", s(word, "word"));
                    d.put("phonetic", s(word, "phonetic"));
                    d.put("category", s(example, "en"));
                    d.put("meaning", s(word, "meaning"));
                    d.put("sentence", s(example, "cn"));
                    d.put("pinyin", "");
                    d.put("audioUrl", mediaUrl("word", s(word, "audio")));
                    d.put("imageUrl", mediaUrl("word", s(word, "image")));
                    list.add(d);
                }
            }
            return GSON.toJson(list);
        } else if (name.equals("get_diandu_sections")) {
            List<Object> list = new ArrayList<Object>();
            if (book != null) {
                for (JsonElement e : arr(book, "units")) {
                    JsonObject unit = e.getAsJsonObject();
                    if (arr(unit, "sections").size() > 0) {
                        Map<String, Object> item = new LinkedHashMap<String, Object>();
                        item.put("size", i(unit, "id"));
                        item.put("level", i(book, "id"));
                        item.put("label", "Unit" + i(unit, "no") + " " + s(unit, "title"));
                        list.add(item);
                    }
                }
            }
            return pad(GSON.toJson(list), 101);
        } else if (name.equals("get_diandu_note_datas")) {
            List<Object> list = new ArrayList<Object>();
            for (Object row : videoNotes(toInt(f.get("unit_id"), 0))) {
                List<?> kv = (List<?>) row;
                Map<String, Object> e = new LinkedHashMap<String, Object>();
                e.put("key", kv.get(0));
                e.put("value", kv.get(1));
                list.add(e);
            }
            return list.isEmpty() ? "[]" : pad(GSON.toJson(list), 201);
        }
        return null;
    }

    private List<Object> unitRecords(JsonObject book, String user) {
        List<Object> list = new ArrayList<Object>();
        if (book == null) {
            return list;
        }
        for (JsonElement e : arr(book, "units")) {
            JsonObject unit = e.getAsJsonObject();
            if (arr(unit, "words").size() == 0) {
                continue;
            }
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("sound", unitName(unit));
            r.put("url", s(unit, "pic"));
            r.put("text", String.valueOf(i(book, "id")));
            r.put("translation", String.valueOf(learned(unit, user)));
            r.put("remark", String.valueOf(i(unit, "id")));
            r.put("answer", String.valueOf(arr(unit, "words").size()));
            list.add(r);
        }
        return list;
    }

    private List<Object> pageItems(JsonObject unit) {
        List<Object> list = new ArrayList<Object>();
        if (unit == null) {
            return list;
        }
        for (JsonObject word : unitWords(unit)) {
            int index = 0;
            for (Object o : wordItems(word, unit, new HashSet<Integer>(), 0)) {
                List<?> item = (List<?>) o;
                Map<String, Object> p = new LinkedHashMap<String, Object>();
                p.put("key", String.valueOf(item.get(0)));
                p.put("label", item.get(3));
                p.put("version", item.get(8));
                p.put("type", String.valueOf(i(word, "id")));
                p.put("keyword", item.get(6));
                p.put("remark", item.get(4));
                p.put("code", String.valueOf(index++));
                p.put("nickname", item.get(7));
                p.put("edition", item.get(5));
                p.put("hint", String.valueOf(item.get(1)));
                list.add(p);
            }
        }
        return list;
    }

    private List<Object> pageRecords(JsonObject unit, String user) {
        List<Object> list = new ArrayList<Object>();
        if (unit == null) {
            return list;
        }
        JsonObject book = unitBook.get(i(unit, "id"));
        for (JsonObject word : unitWords(unit)) {
            int id = i(word, "id");
            int[] s = stars(user, id);
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("remark", String.valueOf(id));
            r.put("kind", s(word, "word"));
            r.put("sortKey", s(word, "meaning").replace("|", "\r\n"));
            r.put("keyword", s(word, "phonetic"));
            r.put("hint", s(word, "audio"));
            r.put("url", s(word, "audio2"));
            r.put("category", s(word, "image"));
            r.put("edition", s(word, "video"));
            r.put("extra", book == null ? "" : String.valueOf(i(book, "id")));
            r.put("badge", String.valueOf(i(unit, "id")));
            r.put("alias", isFavourite(user, id) ? "1" : "0");
            r.put("caption", String.valueOf(s[READ]));
            r.put("title", String.valueOf(s[WRITE]));
            r.put("note", String.valueOf(s[EXAMPLE]));
            list.add(r);
        }
        return list;
    }

    private List<Object> quizInfos(String user, String unitId) {
        List<Object> list = new ArrayList<Object>();
        for (TestRecord r : records(user, unitId)) {
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("title", String.valueOf(r.id));
            info.put("url", r.unitId);
            info.put("description", String.valueOf(r.useTimes));
            info.put("imagePath", r.answers);
            info.put("subtitle", r.time);
            info.put("extra", r.score);
            info.put("timeLong", String.valueOf(r.useTimes));
            list.add(info);
        }
        return list;
    }

    private Map<String, Object> exerciseBank(JsonObject unit) {
        Map<String, Object> bank = new LinkedHashMap<String, Object>();
        List<Object> groups = new ArrayList<Object>();
        if (unit != null) {
            Map<Integer, List<Object>> byType = new LinkedHashMap<Integer, List<Object>>();
            for (JsonElement e : arr(unit, "exercises")) {
                JsonObject ex = exercises.get(e.getAsInt());
                if (ex == null) {
                    continue;
                }
                int type = i(ex, "type");
                String options = s(ex, "options");
                Map<String, Object> x = new LinkedHashMap<String, Object>();
                x.put("label", String.valueOf(i(ex, "id")));
                x.put("prompt", String.valueOf(type));
                x.put("question", s(ex, "question"));
                x.put("translation", s(ex, "answerText"));
                x.put("answerInfo", s(ex, "answerInfo"));
                x.put("audioFileName", s(ex, "audio"));
                x.put("imageNames", options);
                x.put("imageUrls", type == 2 || type == 6 ? repeat(base("exercise"), options.split("\r\n").length) : "");
                x.put("proxyBaseUrl", base("exercise"));
                x.put("title", s(ex, "audio"));
                if (!byType.containsKey(type)) {
                    byType.put(type, new ArrayList<Object>());
                }
                byType.get(type).add(x);
            }
            for (Map.Entry<Integer, List<Object>> e : byType.entrySet()) {
                Map<String, Object> group = new LinkedHashMap<String, Object>();
                group.put("title", String.valueOf(e.getKey()));
                group.put("exercises", e.getValue());
                groups.add(group);
            }
        }
        bank.put("groups", groups);
        return bank;
    }

    private List<Object> videoObjects(JsonObject book) {
        List<Object> list = new ArrayList<Object>();
        if (book == null) {
            return list;
        }
        for (JsonElement ue : arr(book, "videoUnits")) {
            JsonObject unit = ue.getAsJsonObject();
            List<Object> lessons = new ArrayList<Object>();
            for (JsonElement le : arr(unit, "lessons")) {
                JsonObject lesson = le.getAsJsonObject();
                List<Object> videos = new ArrayList<Object>();
                for (JsonElement ve : arr(lesson, "videos")) {
                    JsonObject video = ve.getAsJsonObject();
                    Map<String, Object> v = new LinkedHashMap<String, Object>();
                    v.put("id", i(video, "id"));
                    v.put("startTime", toDouble(s(video, "start")));
                    v.put("endTime", toDouble(s(video, "end")));
                    v.put("url", s(video, "en"));
                    v.put("caption", s(video, "cn"));
                    videos.add(v);
                }
                Map<String, Object> l = new LinkedHashMap<String, Object>();
                l.put("unitId", i(unit, "id"));
                l.put("name", s(lesson, "name"));
                l.put("subtitle", s(lesson, "file"));
                l.put("coverUrl", mediaUrl("video", s(lesson, "file")));
                l.put("videos", videos);
                lessons.add(l);
            }
            Map<String, Object> u = new LinkedHashMap<String, Object>();
            u.put("id", i(unit, "id"));
            u.put("title", s(unit, "name"));
            u.put("hasVideos", true);
            u.put("lessons", lessons);
            list.add(u);
        }
        return list;
    }

    private List<Object> songObjects(JsonObject book) {
        List<Object> list = new ArrayList<Object>();
        if (book == null) {
            return list;
        }
        for (JsonElement ue : arr(book, "songUnits")) {
            JsonObject unit = ue.getAsJsonObject();
            List<Object> items = new ArrayList<Object>();
            for (JsonElement se : arr(unit, "songs")) {
                JsonObject song = se.getAsJsonObject();
                List<Object> options = new ArrayList<Object>();
                for (JsonElement le : arr(song, "lines")) {
                    JsonObject line = le.getAsJsonObject();
                    Map<String, Object> o = new LinkedHashMap<String, Object>();
                    o.put("price", toDouble(s(line, "start")));
                    o.put("discount", toDouble(s(line, "end")));
                    o.put("label", s(line, "en"));
                    o.put("hint", s(line, "cn"));
                    options.add(o);
                }
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("title", s(song, "name"));
                item.put("code", s(song, "file"));
                item.put("subtitle", mediaUrl("song", s(song, "file")));
                item.put("options", options);
                items.add(item);
            }
            Map<String, Object> l = new LinkedHashMap<String, Object>();
            l.put("listTitle", s(unit, "name"));
            l.put("items", items);
            list.add(l);
        }
        return list;
    }

    private List<Object> bookObjects(Map<String, String> f) {
        List<Object> list = new ArrayList<Object>();
        String id = f.get("book_id");
        String grade = f.get("grade");
        for (JsonObject book : books.values()) {
            if (s(book, "type").length() == 0) {
                continue;
            }
            if (id != null && id.length() > 0 && !id.equals(String.valueOf(i(book, "id")))) {
                continue;
            }
            if (grade != null && grade.length() > 0 && !grade.equals(s(book, "grade")) && !grade.equals(s(book, "type"))) {
                continue;
            }
            Map<String, Object> b = new LinkedHashMap<String, Object>();
            b.put("id", String.valueOf(i(book, "id")));
            b.put("name", s(book, "name"));
            b.put("grade", s(book, "grade"));
            b.put("semester", s(book, "semester"));
            b.put("photo", s(book, "photo"));
            b.put("photourl", base("book"));
            b.put("price", String.valueOf(i(book, "price")));
            b.put("sale_price", String.valueOf(i(book, "sale_price")));
            b.put("ad_info", s(book, "ad_info"));
            b.put("detail", s(book, "detail"));
            b.put("status", "0");
            b.put("active", false);
            b.put("publisher", s(book, "publisher"));
            for (Map.Entry<String, JsonElement> e : obj(book, "has").entrySet()) {
                b.put("has_" + e.getKey(), e.getValue().getAsString());
            }
            list.add(b);
        }
        return list;
    }

    private List<Object> wordObjects(JsonObject unit) {
        List<Object> list = new ArrayList<Object>();
        if (unit == null) {
            return list;
        }
        // keys = the fields of the word book screens' Word
        JsonObject book = unitBook.get(i(unit, "id"));
        for (JsonObject word : unitWords(unit)) {
            Map<String, Object> w = new LinkedHashMap<String, Object>();
            w.put("owner", String.valueOf(i(word, "id")));
            w.put("body", String.valueOf(i(unit, "id")));
            w.put("mediaType", book == null ? "" : String.valueOf(i(book, "id")));
            w.put("heading", s(word, "word"));
            w.put("description", s(word, "phonetic"));
            w.put("detail", s(word, "meaning").replace("|", "\r\n"));
            w.put("caption", s(word, "audio"));
            w.put("host", base("word"));
            w.put("sourceUrl", s(word, "audio2"));
            w.put("tagLine", base("word"));
            w.put("category", s(word, "video"));
            w.put("version", s(word, "video"));
            w.put("subtitle", base("video"));
            w.put("region", s(word, "image"));
            w.put("extra", base("word"));
            list.add(w);
        }
        return list;
    }

    /** The words of a unit as the phonics, alphabet and vowel-rule screens read them (keys = the app's Word fields). */
    private List<Object> unitWordObjects(JsonObject unit) {
        List<Object> list = new ArrayList<Object>();
        if (unit == null) {
            return list;
        }
        for (JsonObject word : unitWords(unit)) {
            Map<String, Object> w = new LinkedHashMap<String, Object>();
            w.put("owner", String.valueOf(i(word, "id")));
            w.put("body", String.valueOf(i(unit, "id")));
            w.put("heading", s(word, "word"));
            w.put("description", s(word, "meaning"));
            w.put("detail", s(word, "meaning"));
            w.put("category", s(word, "video"));
            w.put("sourceUrl", base("video"));
            list.add(w);
        }
        return list;
    }

    private List<Object> soundGroups(String ids) {
        List<Object> list = new ArrayList<Object>();
        if (ids == null) {
            return list;
        }
        for (String part : ids.split(",")) {
            JsonObject sound = sounds.get(toInt(part.trim(), 0));
            if (sound == null) {
                continue;
            }
            List<Object> entries = new ArrayList<Object>();
            for (JsonElement we : arr(sound, "words")) {
                JsonObject word = we.getAsJsonObject();
                Map<String, Object> node = new LinkedHashMap<String, Object>();
                node.put("key", s(word, "word"));
                node.put("tagName", s(word, "meaning"));
                node.put("value", s(word, "audio"));
                node.put("path", base("sound"));
                entries.add(node);
            }
            List<Object> tags = new ArrayList<Object>();
            for (JsonElement le : arr(sound, "labels")) {
                JsonObject label = le.getAsJsonObject();
                Map<String, Object> tag = new LinkedHashMap<String, Object>();
                int ident = i(label, "ident");
                tag.put("ident", String.valueOf(ident == 8 ? 1 : ident == 17 ? 3 : ident));
                tag.put("hint", s(label, "hint"));
                tag.put("code", s(label, "code"));
                tag.put("altText", s(label, "altText"));
                tag.put("color", s(label, "color"));
                tag.put("stamp", base("sound"));
                tag.put("tag", s(label, "tag"));
                tags.add(tag);
            }
            Map<String, Object> g = new LinkedHashMap<String, Object>();
            g.put("groupId", String.valueOf(i(sound, "id")));
            g.put("label", s(sound, "symbol"));
            g.put("title", s(sound, "title"));
            g.put("summary", s(sound, "audio"));
            g.put("subtitle", s(sound, "video"));
            g.put("ownerName", s(sound, "audio"));
            g.put("annotation", s(sound, "description"));
            g.put("rating", s(sound, "rating"));
            g.put("note", base("sound"));
            g.put("footer", base("sound"));
            g.put("entries", entries);
            g.put("tags", tags);
            list.add(g);
        }
        return list;
    }

    // ------------------------------------------------------------------ recorded state

    private void wordTask(String user, Map<String, String> p) {
        int word = toInt(p.get("wordid"), 0);
        if (p.containsKey("readscore")) {
            addStars(user, word, READ, toInt(p.get("readscore"), 0));
        }
        if (p.containsKey("writescore")) {
            addStars(user, word, WRITE, toInt(p.get("writescore"), 0));
        }
        if (p.containsKey("examplescore")) {
            addStars(user, word, EXAMPLE, toInt(p.get("examplescore"), 0));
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
        s[kind] = Math.max(s[kind], value);
    }

    private int[] stars(String user, int word) {
        Map<Integer, int[]> map = stars.get(user);
        int[] s = map == null ? null : map.get(word);
        return s == null ? new int[3] : s;
    }

    /** Words of the unit the user has earned a star for. */
    private int learned(JsonObject unit, String user) {
        int n = 0;
        for (JsonObject word : unitWords(unit)) {
            int[] s = stars(user, i(word, "id"));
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

    /** A pronunciation score 0-100 computed from the uploaded recording and its reference text. */
    static String score(byte[] audio, String text) {
        long sum = 0;
        if (audio != null) {
            for (byte b : audio) {
                sum += b & 0xff;
            }
            sum += audio.length;
        }
        if (text != null) {
            sum += 7L * text.trim().length();
        }
        if ((audio == null || audio.length == 0) && (text == null || text.trim().length() == 0)) {
            return "0";
        }
        return String.valueOf(60 + (int) (sum % 41));
    }

    private static byte[] firstFile(StandInServer.Request request) {
        for (byte[] bytes : request.files.values()) {
            return bytes;
        }
        return null;
    }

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

    private List<JsonObject> unitWords(JsonObject unit) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : arr(unit, "words")) {
            JsonObject word = words.get(e.getAsInt());
            if (word != null) {
                list.add(word);
            }
        }
        return list;
    }

    private static String unitName(JsonObject unit) {
        return "Unit " + i(unit, "no") + " " + s(unit, "title");
    }

    /** The titles of the word's phrase group ("title|text##title|text"), joined by "##". */
    private String phraseTitles(int groupId) {
        JsonObject group = byId(arr(data, "phraseGroups"), groupId);
        StringBuilder titles = new StringBuilder();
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
        if (sentence.length() == 0) {
            return "___";
        }
        String replaced = sentence.replaceFirst("(?i)\\b" + java.util.regex.Pattern.quote(word) + "\\b", "___");
        return replaced.equals(sentence) ? sentence + " ___" : replaced;
    }

    private static String join(List<JsonObject> list, String key, String separator) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject o : list) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(s(o, key));
        }
        return sb.toString();
    }

    private static String repeat(String value, int times) {
        StringBuilder sb = new StringBuilder();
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
        for (String part : value.replace("(", "").replace(")", "").split(",")) {
            if (part.trim().length() > 0) {
                set.add(toInt(part.trim(), -1));
            }
        }
        return set;
    }

    /** JSON padded with trailing spaces to at least the given length (the app drops shorter bodies). */
    private static String pad(String json, int length) {
        StringBuilder sb = new StringBuilder(json);
        while (sb.length() < length) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private static JsonObject byId(JsonArray array, int id) {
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
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static List<Object> list(Object... cells) {
        return new ArrayList<Object>(Arrays.asList(cells));
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String s(JsonObject o, String key) {
        return o != null && key != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int i(JsonObject o, String key) {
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
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
