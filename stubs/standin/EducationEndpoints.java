/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. The toolkit home's and patient education's endpoints and pages (issue: Toolkit home and patient
 * education). Articles, columns and cancer types are published by the server's editors, not by the app: the
 * stand-in holds a small set of its own (seeded into the store's tables on start), with one notice of the toolkit
 * home and two adverts of the conversation tab (a picture and, once that is closed, a line of text); a test may add
 * rows. What the endpoints answer is read from those tables and from what the app gave before (favourites, clicks, reads):
 *   article.spr getTGArticleList, getArticleByKeyword, getArticleById, getFavoriteArticleList, updateFavoriteData,
 *               getTGCancerList, getTGColumnList
 *               getParamList, getArticleList, getCommontList, addComment (the first article screens, ui/toolkit/activity)
 *   srv/mobapp/announcement/public/show/fake/announcementInfo.spr       (APIService.reqHomeNotice)
 *   srv/mobapp/advertisement/public/list.spr                            (getTGBannerList2)
 *   srv/mobapp/advertisement/public/advertisement/{id}/click/count.spr  (getAdvertisassisted)
 * Pages under <net>/sres/ (plain HTML; they talk to the app through its JS bridge "imgUrls", see
 * MyJavaScriptInterface: after each page the app calls doctorBack(), and the page answers with
 * articleInformationIsArticleDetails(json, "clickArticleList") on an article, "backArticleList" on the list):
 *   surgery/index.html                       the education library: its articles by column
 *   article/{id}.html                        one article (from=library: opened in the library)
 *   famousDoctor/doctor/html/doctorList-1.html  the doctors with a complete profile, each with a form that books
 *                                            them for one of the doctor's patients (to famousDoctor/reservationTable/book.html)
 *   famousDoctor/reservationTable/html/myAppointment-1.html  the appointments the doctor booked ("appointments")
 *   tool/{id}.html                           a medical tool of ToolEndpoints' table "tools"
 *   advert/{id}.html                         an advert's page (its title and remark)
 *   image/advert.png, image/tool.png         the adverts' and the medical tools' pictures, one colour each
 *   video/placeholder.mp4                    the video articles' video, one second of one colour, made once with
 *       ffmpeg -f lavfi -i color=c=0x3a7bd5:s=64x64:r=5:d=1 -c:v libx264 -profile:v baseline -pix_fmt yuv420p
 *       -bsf:v filter_units=remove_types=6 -movflags +faststart -map_metadata -1 -fflags +bitexact placeholder.mp4
 *   patient_edu/dptmnt_edu_explain.html      what department education is
 *   survey/index.html                        a questionnaire (ToolEndpoints.surveyPage)
 * The pages are for the doctor whose session the request carries (Backend.sessionDoctor).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class EducationEndpoints {

    /** Tables of the store: id → record. */
    public static final String ARTICLES = "education_articles";
    public static final String COLUMNS = "education_columns";
    public static final String CANCERS = "education_cancers";
    /** doctorId/articleId → {doctorId, articleId, deleteFlag 1 kept | 2 removed, updateTime} */
    public static final String FAVORITES = "education_favorites";
    /** notices of the toolkit home: {patientName, doctorName, appointmentType, content, orderTime (ms)} */
    public static final String NOTICES = "education_notices";
    /** adverts, as getTGBannerList2 lists them (id, showType, showPos, title, imgPath, sitePath, btime, etime, ...) */
    public static final String BANNERS = "education_banners";
    /** comments on articles: id → {id, articleId, authorName, authorHead, content, date, zanCount, hasZan} */
    public static final String COMMENTS = "education_comments";
    /** appointments booked on the doctor list: id → {id, doctorId (who booked), expertId, patientId, date} */
    public static final String APPOINTMENTS = "appointments";

    /** libraryId of the department's education articles (DepartmentArticleFragment) and of the guide library */
    static final int LIBRARY_DEPARTMENT = 2;
    static final int LIBRARY_GUIDE = 3;
    static final String TYPE_VIDEO = "2";

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static long lastUpdate;

    private EducationEndpoints() {
    }

    static void register(Backend backend) {
        seed(backend.getStore());
        backend.register("article.spr?method=getTGArticleList", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return articleList(r);
            }
        });
        backend.register("article.spr?method=getArticleByKeyword", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return articlesByKeyword(r);
            }
        });
        backend.register("article.spr?method=getArticleById", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return articleById(r);
            }
        });
        backend.register("article.spr?method=getFavoriteArticleList", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return favoriteList(r);
            }
        });
        backend.register("article.spr?method=updateFavoriteData", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return updateFavorite(r);
            }
        });
        backend.register("article.spr?method=getTGCancerList", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return changedSince(r, CANCERS, "cancerList", null);
            }
        });
        backend.register("article.spr?method=getTGColumnList", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return changedSince(r, COLUMNS, "columnList", r.str("libraryId"));
            }
        });
        backend.register("article.spr?method=getParamList", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return Reply.ok(new JSONObject().put("cancerList", new JSONArray(rows(r.store, CANCERS)))
                        .put("columnList", new JSONArray(rows(r.store, COLUMNS))));
            }
        });
        backend.register("article.spr?method=getArticleList", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return articlesByParam(r);
            }
        });
        backend.register("article.spr?method=getCommontList", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return comments(r);
            }
        });
        backend.register("article.spr?method=addComment", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return addComment(r);
            }
        });
        backend.register("srv/mobapp/announcement/public/show/fake/announcementInfo.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return notices(r);
            }
        });
        backend.register("srv/mobapp/advertisement/public/list.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return banners(r);
            }
        });
        backend.register("srv/mobapp/advertisement/public/advertisement/{id}/click/count.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject banner = r.store.table(BANNERS).get(r.str("id"));
                if (banner == null) {
                    return Reply.code(Reply.BAD_PARAMS, "no advert " + r.str("id"));
                }
                synchronized (banner) {
                    banner.put("clicks", banner.optInt("clicks") + 1);
                }
                return Reply.ok(null);
            }
        });
        final Backend b = backend;
        backend.getServer().createContext(Backend.CONTEXT + "/sres/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                servePage(b, exchange);
            }
        });
        for (String file : new String[]{"video/placeholder.mp4", "image/advert.png", "image/tool.png"}) {
            backend.getServer().createContext(Backend.CONTEXT + "/sres/" + file, exchange -> {
                byte[] bytes = Backend.readAll(EducationEndpoints.class.getResourceAsStream(file.replaceAll(".*/", "")));
                exchange.getResponseHeaders().set("Content-Type", file.endsWith(".png") ? "image/png" : "video/mp4");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
        }
    }

    // ------------------------------------------------------------------ the editors' articles

    private static void seed(Store store) {
        try {
            column(store, "1", "科室患教", LIBRARY_DEPARTMENT);
            column(store, "2", "诊疗指南", LIBRARY_GUIDE);
            column(store, "3", "康复护理", LIBRARY_GUIDE);
            cancer(store, "1", "肺癌");
            cancer(store, "2", "乳腺癌");
            article(store, LIBRARY_DEPARTMENT, "1", "1", "1", "化疗期间的饮食", "化疗期间怎样吃才能保证营养。",
                    "化疗期间宜少食多餐，多吃高蛋白、易消化的食物。|恶心呕吐时可吃些清淡的食物，避免油腻。");
            article(store, LIBRARY_DEPARTMENT, "1", "2", "1", "乳腺癌术后的上肢锻炼", "术后如何循序渐进地锻炼患侧上肢。",
                    "术后第一天即可做握拳、屈腕等小动作。|拆线后逐步练习抬肩、梳头等动作。");
            article(store, LIBRARY_DEPARTMENT, "1", "1", TYPE_VIDEO, "雾化吸入的正确方法", "一段演示雾化吸入步骤的视频。",
                    "请在视频中跟着护士一步一步操作。");
            article(store, LIBRARY_GUIDE, "2", "1", "1", "肺癌的分期与治疗", "不同分期的肺癌有哪些治疗方式。",
                    "早期肺癌以手术为主。|中晚期肺癌多采用放化疗与靶向治疗结合。");
            article(store, LIBRARY_GUIDE, "3", "2", "1", "放疗期间的皮肤护理", "放疗区域皮肤的日常护理要点。",
                    "保持照射区皮肤清洁干燥。|不要在照射区涂抹刺激性药物或化妆品。");
            store.table(NOTICES).put(store.nextId(), new JSONObject().put("patientName", "王芳").put("doctorName", "赵医生")
                    .put("appointmentType", "1").put("content", "王芳预约了赵医生的门诊").put("orderTime", System.currentTimeMillis()));
            advert(store, "102", "肿瘤防治宣传周义诊", "宣传周期间，各院区专家免费义诊。", "/sres/image/advert.png");
            advert(store, "103", "新功能：群发助手", "在工具箱里把一段话或一篇患教文章同时发给多位患者。", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An advert of the conversation tab (showPos 1): showType 102 a picture, 103 a line of text; it may be closed. */
    private static void advert(Store store, String showType, String title, String remark, String imgPath)
            throws JSONException {
        String id = store.nextId();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        store.table(BANNERS).put(id, new JSONObject().put("id", Integer.parseInt(id)).put("showType", showType)
                .put("showPos", 1).put("visible", "true").put("closeState", "true").put("clientType", "2")
                .put("title", title).put("remark", remark).put("imgPath", imgPath)
                .put("sitePath", "/sres/advert/" + id + ".html").put("btime", "2020-01-01 00:00:00")
                .put("etime", "2099-01-01 00:00:00").put("ctime", now).put("mtime", now));
    }

    private static void column(Store store, String id, String name, int libraryId) throws JSONException {
        JSONObject jo = new JSONObject().put("columnId", id).put("columnName", name).put("libraryId", libraryId)
                .put("extra", "").put("orderNum", Integer.parseInt(id)).put("deleteFlag", 1).put("updateTime", nextUpdateTime());
        store.table(COLUMNS).put(id, jo);
    }

    private static void cancer(Store store, String id, String name) throws JSONException {
        JSONObject jo = new JSONObject().put("cancerId", id).put("cancerName", name)
                .put("orderNum", Integer.parseInt(id)).put("deleteFlag", 1).put("updateTime", nextUpdateTime());
        store.table(CANCERS).put(id, jo);
    }

    private static void article(Store store, int libraryId, String columnId, String cancerId, String typeNum,
                                String title, String summary, String content) throws JSONException {
        String id = store.nextId();
        JSONObject jo = new JSONObject().put("articleId", id).put("libraryId", libraryId).put("columnId", columnId)
                .put("cancerId", cancerId).put("typeNum", typeNum).put("title", title).put("summary", summary)
                .put("content", content).put("viewCount", 0)
                .put("modifyDate", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        store.table(ARTICLES).put(id, jo);
    }

    /** An article as the app reads it; its addresses are on the host the app used. */
    private static JSONObject forApp(Request r, JSONObject article) throws JSONException {
        JSONObject jo = new JSONObject();
        synchronized (article) {
            for (String key : new String[]{"articleId", "title", "summary", "typeNum", "modifyDate", "viewCount"}) {
                jo.put(key, article.get(key));
            }
        }
        String page = r.baseUrl + "/sres/article/" + article.getString("articleId") + ".html";
        jo.put("articlePath", TYPE_VIDEO.equals(article.getString("typeNum"))
                ? r.baseUrl + "/sres/video/placeholder.mp4" : page);
        jo.put("shareUrl", page);
        jo.put("previewImg", "");
        return jo;
    }

    private static List<JSONObject> rows(Store store, String table) {
        Map<String, JSONObject> t = store.table(table);
        synchronized (t) {
            return new ArrayList<JSONObject>(t.values());
        }
    }

    // ------------------------------------------------------------------ endpoints

    /** {libraryId (0: all, as the search sends), columnId?, cancerId?, keyWord?, pageSize, pageNo} → articleList (newest first); 001 when none. */
    static Reply articleList(Request r) throws JSONException {
        String library = r.str("libraryId");
        String column = r.str("columnId");
        String cancer = r.str("cancerId");
        String keyWord = r.str("keyWord").trim();
        int pageSize = Math.max(1, parseInt(r.str("pageSize"), 20));
        int pageNo = Math.max(1, parseInt(r.str("pageNo"), 1));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject a : rows(r.store, ARTICLES)) {
            if ((library.length() == 0 || "0".equals(library) || library.equals(a.optString("libraryId")))
                    && (column.length() == 0 || column.equals(a.optString("columnId")))
                    && (cancer.length() == 0 || cancer.equals(a.optString("cancerId")))
                    && (keyWord.length() == 0 || a.optString("title").contains(keyWord)
                    || a.optString("summary").contains(keyWord))) {
                found.add(a);
            }
        }
        Collections.reverse(found);
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < found.size() && i < pageNo * pageSize; i++) {
            list.put(forApp(r, found.get(i)));
        }
        JSONObject body = new JSONObject().put("articleList", list);
        return list.length() == 0 ? Reply.empty(body) : Reply.ok(body);
    }

    /** {keyWord, pageSize, pageNo} → list of the articles of every library whose title or summary holds it, currentPage, totalPage. */
    static Reply articlesByKeyword(Request r) throws JSONException {
        String keyWord = r.str("keyWord").trim();
        int pageSize = Math.max(1, parseInt(r.str("pageSize"), 10));
        int pageNo = Math.max(1, parseInt(r.str("pageNo"), 1));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject a : rows(r.store, ARTICLES)) {
            if (keyWord.length() > 0 && (a.optString("title").contains(keyWord) || a.optString("summary").contains(keyWord))) {
                found.add(a);
            }
        }
        Collections.reverse(found);
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < found.size() && i < pageNo * pageSize; i++) {
            list.put(forApp(r, found.get(i)));
        }
        return Reply.ok(new JSONObject().put("list", list).put("currentPage", pageNo)
                .put("totalPage", (found.size() + pageSize - 1) / pageSize));
    }

    /** {articleId} → the article, read once more, with isStore 1 when it is the doctor's favourite. */
    static Reply articleById(Request r) throws JSONException {
        JSONObject article = r.store.table(ARTICLES).get(r.str("articleId"));
        if (article == null) {
            return Reply.code(Reply.BAD_PARAMS, "文章不存在");
        }
        synchronized (article) {
            article.put("viewCount", article.optInt("viewCount") + 1);
        }
        JSONObject body = forApp(r, article);
        Store.Doctor d = r.doctor();
        JSONObject fav = d == null ? null : r.store.table(FAVORITES).get(d.id + "/" + r.str("articleId"));
        body.put("isStore", fav != null && fav.optInt("deleteFlag") == 1 ? 1 : 0);
        return Reply.ok(body);
    }

    /** {articleId, deleteFlag 1 keep | 2 remove} → result "success". */
    static Reply updateFavorite(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        String articleId = r.str("articleId");
        String flag = r.str("deleteFlag");
        if (r.store.table(ARTICLES).get(articleId) == null || !(flag.equals("1") || flag.equals("2"))) {
            return Reply.code(Reply.BAD_PARAMS, "参数错误");
        }
        JSONObject fav = new JSONObject().put("doctorId", d.id).put("articleId", articleId)
                .put("deleteFlag", Integer.parseInt(flag)).put("updateTime", nextUpdateTime());
        r.store.table(FAVORITES).put(d.id + "/" + articleId, fav);
        return Reply.ok(new JSONObject().put("result", "success"));
    }

    /** {updateTime} → the doctor's favourites changed after it (all when empty), with deleteFlag and updateTime. */
    static Reply favoriteList(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        long since = parseLong(r.str("updateTime"));
        JSONArray list = new JSONArray();
        for (JSONObject fav : rows(r.store, FAVORITES)) {
            JSONObject article = r.store.table(ARTICLES).get(fav.optString("articleId"));
            if (article != null && d.id.equals(fav.optString("doctorId")) && parseLong(fav.optString("updateTime")) > since) {
                list.put(forApp(r, article).put("deleteFlag", fav.getInt("deleteFlag"))
                        .put("updateTime", fav.getString("updateTime")));
            }
        }
        return Reply.ok(new JSONObject().put("articleList", list));
    }

    /** {cancerId, columnId ("0" or empty: all), pageSize, pageNo} → list of the articles of every library (newest first). */
    static Reply articlesByParam(Request r) throws JSONException {
        String column = r.str("columnId");
        String cancer = r.str("cancerId");
        int pageSize = Math.max(1, parseInt(r.str("pageSize"), 10));
        int pageNo = Math.max(1, parseInt(r.str("pageNo"), 1));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject a : rows(r.store, ARTICLES)) {
            if ((column.length() == 0 || "0".equals(column) || column.equals(a.optString("columnId")))
                    && (cancer.length() == 0 || "0".equals(cancer) || cancer.equals(a.optString("cancerId")))) {
                found.add(a);
            }
        }
        Collections.reverse(found);
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < found.size() && i < pageNo * pageSize; i++) {
            list.put(forApp(r, found.get(i)));
        }
        return Reply.ok(new JSONObject().put("list", list));
    }

    /** {articleId, pageSize, pageNo} → list of its comments (newest first) and count, all of them. */
    static Reply comments(Request r) throws JSONException {
        String articleId = r.str("articleId");
        int pageSize = Math.max(1, parseInt(r.str("pageSize"), 10));
        int pageNo = Math.max(1, parseInt(r.str("pageNo"), 1));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : rows(r.store, COMMENTS)) {
            if (articleId.equals(c.optString("articleId"))) {
                found.add(c);
            }
        }
        Collections.reverse(found);
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < found.size() && i < pageNo * pageSize; i++) {
            list.put(found.get(i));
        }
        return Reply.ok(new JSONObject().put("list", list).put("count", found.size()));
    }

    /** {articleId, content} → the doctor's comment is kept under the article. */
    static Reply addComment(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        String articleId = r.str("articleId");
        String content = r.str("content").trim();
        if (r.store.table(ARTICLES).get(articleId) == null || content.length() == 0) {
            return Reply.code(Reply.BAD_PARAMS, "参数错误");
        }
        String id = r.store.nextId();
        r.store.table(COMMENTS).put(id, new JSONObject().put("id", id).put("articleId", articleId)
                .put("authorName", d.name).put("authorHead", "").put("content", content)
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()))
                .put("zanCount", 0).put("hasZan", 0));
        return Reply.ok(new JSONObject().put("result", "success"));
    }

    /** {updateTime, libraryId?} → listName[] of the rows changed after updateTime. */
    static Reply changedSince(Request r, String table, String listName, String libraryId) throws JSONException {
        long since = parseLong(r.str("updateTime"));
        JSONArray list = new JSONArray();
        for (JSONObject row : rows(r.store, table)) {
            if (parseLong(row.optString("updateTime")) > since
                    && (libraryId == null || libraryId.length() == 0 || libraryId.equals(row.optString("libraryId")))) {
                list.put(row);
            }
        }
        return Reply.ok(new JSONObject().put(listName, list));
    }

    /** {} → noticeList, newest first; 001 when there is none. */
    static Reply notices(Request r) throws JSONException {
        List<JSONObject> found = rows(r.store, NOTICES);
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("orderTime"), a.optLong("orderTime"));
            }
        });
        JSONObject body = new JSONObject().put("noticeList", new JSONArray(found));
        return found.isEmpty() ? Reply.empty(body) : Reply.ok(body);
    }

    /**
     * {clientType, updateTime?} → list of the adverts changed (mtime) after updateTime, and the updateTime to send
     * next time (the newest mtime given).
     */
    static Reply banners(Request r) throws JSONException {
        String since = r.str("updateTime");
        String newest = since;
        JSONArray list = new JSONArray();
        for (JSONObject banner : rows(r.store, BANNERS)) {
            String mtime = banner.optString("mtime");
            if (mtime.compareTo(since) > 0) {
                JSONObject jo = new JSONObject(banner.toString());
                for (String key : new String[]{"imgPath", "sitePath"}) {
                    if (jo.optString(key).startsWith("/")) { // the stand-in's own: on the host the app used
                        jo.put(key, r.baseUrl + jo.getString(key));
                    }
                }
                list.put(jo);
                newest = mtime.compareTo(newest) > 0 ? mtime : newest;
            }
        }
        return Reply.ok(new JSONObject().put("updateTime", newest).put("list", list));
    }

    // ------------------------------------------------------------------ pages

    private static void servePage(Backend backend, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring((Backend.CONTEXT + "/sres/").length());
        String query = exchange.getRequestURI().getQuery();
        String html = null;
        try {
            if (path.equals("surgery/index.html")) {
                html = libraryPage(backend.getStore());
            } else if (path.matches("article/\\d+\\.html")) {
                JSONObject article = backend.getStore().table(ARTICLES).get(path.replaceAll("\\D", ""));
                html = article == null ? null : articlePage(backend, exchange, article,
                        query != null && query.contains("from=library"));
            } else if (path.equals("famousDoctor/doctor/html/doctorList-1.html")) {
                html = doctorsPage(backend.getStore(), backend.sessionDoctor(exchange));
            } else if (path.equals("famousDoctor/reservationTable/book.html")) {
                html = book(backend.getStore(), backend.sessionDoctor(exchange), Backend.parseQuery(
                        new String(Backend.readAll(exchange.getRequestBody()), UTF_8)));
            } else if (path.equals("famousDoctor/reservationTable/html/myAppointment-1.html")) {
                html = appointmentsPage(backend.getStore(), backend.sessionDoctor(exchange));
            } else if (path.matches("tool/\\d+\\.html")) {
                JSONObject tool = backend.getStore().table("tools").get(path.replaceAll("\\D", ""));
                html = tool == null ? null
                        : page(tool.optString("name"), "<p>" + escape(tool.optString("description")) + "</p>", "");
            } else if (path.matches("advert/\\d+\\.html")) {
                JSONObject advert = backend.getStore().table(BANNERS).get(path.replaceAll("\\D", ""));
                html = advert == null ? null
                        : page(advert.optString("title"), "<p>" + escape(advert.optString("remark")) + "</p>", "");
            } else if (path.equals("survey/index.html")) {
                html = ToolEndpoints.surveyPage(backend.getStore(), query);
            } else if (path.equals("patient_edu/dptmnt_edu_explain.html")) {
                html = page("科室患教说明", "<p>科室患教是您所在科室的患教文章，可以直接发给您的患者。</p>"
                        + "<p>在文章页点“收藏”，文章会出现在“我的收藏”里；聊天时可从这两处选文章发给患者。</p>", "");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        System.out.println("[standin] GET sres/" + path + " -> " + (html == null ? 404 : 200));
        byte[] out = (html == null ? "not found" : html).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        exchange.sendResponseHeaders(html == null ? 404 : 200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    static String page(String title, String content, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title><script>" + script + "</script></head><body>"
                + "<h3>" + escape(title) + "</h3>" + content + "</body></html>";
    }

    /** The library: the guide library's articles under their columns; on this page the app shows no article bar. */
    static String libraryPage(Store store) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (JSONObject column : rows(store, COLUMNS)) {
            if (column.optInt("libraryId") != LIBRARY_GUIDE) {
                continue;
            }
            sb.append("<h4>").append(escape(column.getString("columnName"))).append("</h4><ul>");
            for (JSONObject a : rows(store, ARTICLES)) {
                if (a.optInt("libraryId") == LIBRARY_GUIDE && a.optString("columnId").equals(column.getString("columnId"))) {
                    sb.append("<li><a href=\"../article/").append(a.getString("articleId")).append(".html?from=library\">")
                            .append(escape(a.getString("title"))).append("</a></li>");
                }
            }
            sb.append("</ul>");
        }
        return page("患教库", sb.toString(), "function doctorBack(){if(window.imgUrls)"
                + "imgUrls.articleInformationIsArticleDetails('','backArticleList');}function webViewGoBack(){}");
    }

    /** One article; opened in the library it tells the app which article it shows, so the app offers its bar. */
    static String articlePage(Backend backend, HttpExchange exchange, JSONObject article, boolean inLibrary)
            throws JSONException {
        StringBuilder sb = new StringBuilder("<p>").append(escape(article.getString("modifyDate"))).append("</p>");
        for (String paragraph : article.getString("content").split("\\|")) {
            sb.append("<p>").append(escape(paragraph)).append("</p>");
        }
        String script = "function webViewGoBack(){}";
        if (inLibrary) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String url = (host == null ? backend.getNet() : "http://" + host + Backend.CONTEXT)
                    + "/sres/article/" + article.getString("articleId") + ".html";
            JSONObject jo = new JSONObject().put("articleId", article.getString("articleId"))
                    .put("title", article.getString("title")).put("summary", article.getString("summary"))
                    .put("shareUrl", url).put("imgUrl", "");
            script += "function doctorBack(){if(window.imgUrls)imgUrls.articleInformationIsArticleDetails("
                    + JSONObject.quote(jo.toString()).replace("</", "<\\/") + ",'clickArticleList');}";
            sb.append("<p><a href=\"p2ta://article?shareClick=true\">分享</a></p>");
        }
        return page(article.getString("title"), sb.toString(), script);
    }

    /**
     * The doctors whose profile is complete, for appointments (代预约), each with a form that books them for one of
     * the doctor's patients on a day; the link closes the page.
     */
    static String doctorsPage(Store store, Store.Doctor me) throws JSONException {
        StringBuilder patients = new StringBuilder();
        for (JSONObject rel : rows(store, "contacts")) {
            JSONObject p = store.table("patients").get(rel.optString("patientId"));
            if (me != null && p != null && me.id.equals(rel.optString("doctorId"))
                    && ContactEndpoints.FRIEND.equals(rel.optString("relationStatus"))) {
                patients.append("<option value=\"").append(p.getString("patientId")).append("\">")
                        .append(escape(p.optString("name"))).append("</option>");
            }
        }
        StringBuilder sb = new StringBuilder("<ul>");
        for (Store.Doctor d : store.doctors()) {
            synchronized (store) {
                if ("1".equals(d.stateType)) {
                    sb.append("<li>").append(escape(d.name)).append(" ").append(escape(d.title)).append("<br>")
                            .append(escape(d.hospital)).append(" ").append(escape(d.department))
                            .append("<form method=\"post\" action=\"").append(Backend.CONTEXT)
                            .append("/sres/famousDoctor/reservationTable/book.html\">")
                            .append("<input type=\"hidden\" name=\"expertId\" value=\"").append(d.id).append("\">")
                            .append("<select name=\"patientId\">").append(patients)
                            .append("</select> <input type=\"date\" name=\"date\"> <button>预约</button></form></li>");
                }
            }
        }
        sb.append("</ul><p><a href=\"p2ta://page?finish=true\">返回</a></p>");
        return page("名医堂", sb.toString(), "function doctorBack(){}function webViewGoBack(){}");
    }

    /** {expertId, patientId (one of the doctor's), date yyyy-MM-dd} from the doctor list's form: books, shows 我的预约. */
    static String book(Store store, Store.Doctor me, Map<String, String> form) throws JSONException {
        Store.Doctor expert = store.doctorById(form.get("expertId"));
        JSONObject rel = me == null ? null : store.table("contacts").get(me.id + "/" + form.get("patientId"));
        if (expert == null || rel == null || !ContactEndpoints.FRIEND.equals(rel.optString("relationStatus"))
                || !String.valueOf(form.get("date")).matches("\\d{4}-\\d{2}-\\d{2}")) {
            return page("预约失败", "<p>请选择医生、患者和日期。</p>", "");
        }
        String id = store.nextId();
        store.table(APPOINTMENTS).put(id, new JSONObject().put("id", id).put("doctorId", me.id)
                .put("expertId", expert.id).put("patientId", form.get("patientId")).put("date", form.get("date")));
        return appointmentsPage(store, me);
    }

    /** 我的预约: the appointments the doctor booked, each with its day, patient and the doctor booked. */
    static String appointmentsPage(Store store, Store.Doctor me) throws JSONException {
        StringBuilder sb = new StringBuilder("<ul>");
        for (JSONObject a : rows(store, APPOINTMENTS)) {
            Store.Doctor expert = store.doctorById(a.getString("expertId"));
            JSONObject p = store.table("patients").get(a.getString("patientId"));
            if (me != null && me.id.equals(a.getString("doctorId"))) {
                synchronized (store) {
                    sb.append("<li>").append(a.getString("date")).append(" ").append(escape(p.optString("name")))
                            .append(" 预约 ").append(escape(expert.name)).append(" ").append(escape(expert.hospital))
                            .append(" ").append(escape(expert.department)).append("</li>");
                }
            }
        }
        sb.append("</ul><p><a href=\"p2ta://page?finish=true\">返回</a></p>");
        return page("我的预约", sb.toString(), "function doctorBack(){}function webViewGoBack(){}");
    }

    // ------------------------------------------------------------------ helpers

    /** A strictly growing time stamp (ms, 13 digits), so the app's max(update_time) orders as text too. */
    static synchronized String nextUpdateTime() {
        lastUpdate = Math.max(System.currentTimeMillis(), lastUpdate + 1);
        return String.format("%013d", lastUpdate);
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
