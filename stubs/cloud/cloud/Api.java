/*
 * Answers the app's HTTP paths from Gson data: dispatch serves login, logout, school search,
 * captcha, password reset and update checks to anyone, and any other listed path only after
 * sessionUser maps the token to a user or throws a Reply with code 2. It is synchronized, so one
 * request at a time reads and changes the server's shared state. Per-user changes go through keep
 * into state "users" and are read back first by uf; each change calls saveState. Answers stored
 * per user as "c:"/"t:" submissions feed course details, the wrong-question book, score averages
 * and chapter or point right-rates.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;

import static cloud.CloudServer.Reply;
import static cloud.CloudServer.Req;
import static cloud.CloudServer.bool;
import static cloud.CloudServer.find;
import static cloud.CloudServer.obj;
import static cloud.CloudServer.str;

/**
 * Endpoints of the cloud server stand-in (see {@link CloudServer}): each one works on the data
 * folder and the kept state; paths are those of the app's config/HttpAPI.
 */
class Api {

    private final CloudServer s;
    private final Random random = new Random();

    Api(CloudServer s) {
        this.s = s;
    }

    /** Answers the request, or returns a reply with a null body for an unknown path. */
    synchronized Reply dispatch(Req r) {
        switch (r.path) {
            case "/j_spring_security_check": return login(r);
            case "/j_spring_security_logout": return logout(r);
            case "/server/school/register/search/list/json.do": return searchSchools(r);
            case "/app/captcha/captcha.do": return captcha(r);
            case "/app/captcha/captchaValidate.do": return validateCaptcha(r);
            case "/app/open/updatePwd.do": return resetPassword(r);
            case "/webapp/m/device/updateVersion.do": return updateVersion(r);
        }
        if (!AUTHED.contains(r.path)) return null;
        JsonObject u = sessionUser(r);
        switch (r.path) {
            case "/app/user/save.do": return saveUser(r, u);
            case "/app/user/saveAvatar.do": return saveAvatar(r, u);
            case "/app/class/listSchoolYear.do": return listSchoolYear(u);
            case "/app/userSetting/save.do": return saveSchoolYear(r, u);
            case "/app/appmenu/list/json.do": return appMenu(r);
            case "/app/course/student/classrom/list/json.do": return classroomList(r, u);
            case "/app/course/listSubject.do": return listSubject(r, u);
            case "/app/course/listCourse.do": return listCourse(r, u);
            case "/app/course/detailCourse.do": return detailCourse(r, u);
            case "/app/course/preveiwSubmit.do": return submitCourse(r, u);
            case "/app/course/incousre/test/json.do": return testDetail(r, u);
            case "/app/course/incousre/test/apply.do": return submitTest(r, u);
            case "/app/course/listAllCourseResource.do": return classResources(r, u);
            case "/app/course/saveCourseView.do": return saveCourseView(r, u);
            case "/app/course/selectClassResource.do": return classResourceFile(r, u);
            case "/app/course/listResource.do": return listResource(r, u);
            case "/app/wrongTitle/main.do": return wrongMain(u);
            case "/app/wrongTitle/list.do": return wrongList(r, u);
            case "/app/wrongTitle/deleteWrongTitle.do": return wrongDelete(r, u);
            case "/json/test/score/analysis.do": return scoreAnalysis(r, u);
            case "/json/books/test/analysis.do": return bookAnalysis(r, u);
            case "/json/analysis/selectAnalysisForClientWrongTitleSetLesson.do": return wrongReportLessons(u);
            case "/json/analysis/selectAnalysisForClientWrongTitleSetCatalog.do": return wrongReportTree(r, u, "chapters");
            case "/json/analysis/selectAnalysisForClientWrongTitleSetTopic.do": return wrongReportTree(r, u, "points");
        }
        return null;
    }

    private static final List<String> AUTHED = Arrays.asList("/app/user/save.do", "/app/user/saveAvatar.do",
            "/app/class/listSchoolYear.do", "/app/userSetting/save.do", "/app/appmenu/list/json.do",
            "/app/course/student/classrom/list/json.do", "/app/course/listSubject.do", "/app/course/listCourse.do",
            "/app/course/detailCourse.do", "/app/course/preveiwSubmit.do", "/app/course/incousre/test/json.do",
            "/app/course/incousre/test/apply.do", "/app/course/listAllCourseResource.do", "/app/course/saveCourseView.do",
            "/app/course/selectClassResource.do", "/app/course/listResource.do", "/app/wrongTitle/main.do",
            "/app/wrongTitle/list.do", "/app/wrongTitle/deleteWrongTitle.do", "/json/test/score/analysis.do",
            "/json/books/test/analysis.do", "/json/analysis/selectAnalysisForClientWrongTitleSetLesson.do",
            "/json/analysis/selectAnalysisForClientWrongTitleSetCatalog.do",
            "/json/analysis/selectAnalysisForClientWrongTitleSetTopic.do");

    // ---------------------------------------------------------------- replies

    private static Reply ok(JsonElement result) {
        return new Reply(0, "成功", result);
    }

    private static Reply ok(String msg) {
        return new Reply(0, msg, null);
    }

    private static Reply fail(String msg) {
        return new Reply(1, msg, null);
    }

    // ---------------------------------------------------------------- users and sessions

    /** Field of a user, with the kept change (password, mobileNo, photo, classId) first. */
    private String uf(JsonObject u, String key) {
        JsonObject kept = s.state.getAsJsonObject("users").getAsJsonObject(str(u, "userId"));
        return kept != null && kept.has(key) ? kept.get(key).getAsString() : str(u, key);
    }

    private void keep(JsonObject u, String key, String value) {
        obj(s.state.getAsJsonObject("users"), str(u, "userId")).addProperty(key, value);
        s.saveState();
    }

    private JsonObject sessionUser(Req r) {
        JsonObject sess = r.token == null ? null : s.state.getAsJsonObject("sessions").getAsJsonObject(r.token);
        JsonObject u = sess == null ? null : find(s.users, "userId", str(sess, "userId"));
        if (u == null) throw new Reply(2, "会话失效，请重新登录", null);
        return u;
    }

    private JsonObject userClass(JsonObject u) {
        return find(s.classes, "classId", uf(u, "classId"));
    }

    private boolean inUserClasses(JsonObject u, String classId) {
        for (JsonElement e : u.getAsJsonArray("classIds")) if (e.getAsString().equals(classId)) return true;
        return false;
    }

    private String schoolBase(String schoolKey) {
        return "http://" + s.host + ":" + s.port + "/school/" + schoolKey;
    }

    private String roomBase(String roomId) {
        return "http://" + s.host + ":" + s.port + "/room/" + roomId;
    }

    private String fileUrl(Req r, String photo) {
        return photo.isEmpty() || photo.startsWith("http") ? photo : r.base + "/files/" + photo;
    }

    private int isCurrentYear(JsonObject cls) {
        return cls != null && cls.get("beginYear").getAsInt() == s.config.get("currentBeginYear").getAsInt() ? 1 : 0;
    }

    private Reply login(Req r) {
        String name = r.p("j_username"), key = null;
        if (name.contains("@")) {
            key = name.substring(name.lastIndexOf('@') + 1);
            name = name.substring(0, name.lastIndexOf('@'));
        }
        String tierSchool = r.tier.equals("cloud") ? null : str(r.school, "schoolKey");
        JsonObject found = null;
        int count = 0;
        for (JsonElement e : s.users) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "loginName").equals(name) && (key == null || key.equals(str(u, "schoolKey")))
                    && (tierSchool == null || tierSchool.equals(str(u, "schoolKey")))) {
                found = u;
                count++;
            }
        }
        if (count != 1 || !uf(found, "password").equals(r.p("j_password"))) {
            System.out.println("[cloud] " + r.tier + " login refused for " + r.p("j_username"));
            return fail("用户名密码错误");
        }
        JsonObject u = found;
        JsonObject school = find(s.schools, "schoolKey", str(u, "schoolKey"));
        JsonObject cls = userClass(u);
        JsonObject room = r.tier.equals("room") ? r.room : cls == null ? null : find(s.rooms, "id", str(cls, "roomId"));

        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject sess = new JsonObject();
        sess.addProperty("userId", str(u, "userId"));
        sess.addProperty("tier", r.tier);
        s.state.getAsJsonObject("sessions").add(token, sess);
        s.saveState();

        JsonObject a = new JsonObject();
        a.addProperty("jsessionid", token);
        a.addProperty("userId", str(u, "userId"));
        a.addProperty("userName", str(u, "userName"));
        a.addProperty("mobileNo", uf(u, "mobileNo"));
        a.addProperty("photo", fileUrl(r, uf(u, "photo")));
        a.addProperty("studentNo", str(u, "studentNo"));
        a.addProperty("shortUserId", str(u, "loginName"));
        a.addProperty("socketGroupId", str(u, "socketGroupId"));
        a.addProperty("schoolName", str(school, "schoolName"));
        a.addProperty("schoolKey", str(school, "schoolKey"));
        a.addProperty("loginData", str(school, "schoolKey"));
        a.addProperty("hostUrl", r.base);
        if (cls != null) {
            a.addProperty("className", str(cls, "className"));
            a.addProperty("classId", str(cls, "classId"));
            a.addProperty("selectedYearName", cls.get("beginYear").getAsInt() + "-" + cls.get("endYear").getAsInt() + "学年");
        }
        a.addProperty("isCurrentSchoolYear", isCurrentYear(cls));
        if (room != null) {
            a.addProperty("classrom", str(room, "classrom"));
            a.addProperty("classromId", str(room, "id"));
        }
        switch (r.tier) {
            case "cloud":
                a.addProperty("serverType", 1);
                a.addProperty("serverUrl", bool(school, "hasServer") ? schoolBase(str(school, "schoolKey")) : "");
                break;
            case "school":
                a.addProperty("serverType", 2);
                a.addProperty("serverUrl", room != null ? roomBase(str(room, "id")) : "");
                break;
            default:
                a.addProperty("serverType", 3);
                a.addProperty("serverUrl", "");
                a.addProperty("socketIp", room.has("socketIp") ? str(room, "socketIp") : "127.0.0.1");
                a.addProperty("socketPort", room.has("socketPort") ? room.get("socketPort").getAsInt() : 9600);
        }
        System.out.println("[cloud] " + r.tier + " login " + r.p("j_username") + " -> serverType "
                + a.get("serverType") + ", next " + str(a, "serverUrl"));
        return ok(a);
    }

    private Reply logout(Req r) {
        if (r.token != null && s.state.getAsJsonObject("sessions").remove(r.token) != null) s.saveState();
        return ok("已退出");
    }

    private Reply searchSchools(Req r) {
        String q = r.p("schoolNameFuzzy");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.schools) {
            JsonObject sc = e.getAsJsonObject();
            if (q.isEmpty() || str(sc, "schoolName").contains(q) || str(sc, "schoolKey").equalsIgnoreCase(q)) {
                JsonObject o = new JsonObject();
                o.addProperty("schoolName", str(sc, "schoolName"));
                o.addProperty("schoolKey", str(sc, "schoolKey"));
                o.addProperty("serverUrl", bool(sc, "hasServer") ? schoolBase(str(sc, "schoolKey")) : s.getCloudUrl());
                out.add(o);
            }
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- captcha, password, mobile, avatar

    /** Users a captcha for this mobile may concern: those of the tier's school (all on the cloud). */
    private JsonObject userByMobile(Req r, String mobile) {
        for (JsonElement e : s.users) {
            JsonObject u = e.getAsJsonObject();
            if (!mobile.isEmpty() && uf(u, "mobileNo").equals(mobile)
                    && (r.school == null || str(r.school, "schoolKey").equals(str(u, "schoolKey")))) return u;
        }
        return null;
    }

    private Reply captcha(Req r) {
        String mobile = r.p("mobile"), type = r.p("type");
        if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
        if (type.equals("2") && userByMobile(r, mobile) == null) return fail("该手机号未绑定账号");
        if (type.equals("1")) {
            sessionUser(r);
            if (userByMobile(r, mobile) != null) return fail("该手机号已被绑定");
        }
        String code = String.format(java.util.Locale.ROOT, "%06d", random.nextInt(1000000));
        s.captchas.put(mobile + "|" + type, code);
        s.captchaTimes.put(mobile + "|" + type, System.nanoTime());
        System.out.println("[cloud] SMS to " + mobile + ": captcha " + code + " (type " + type + ")");
        return ok("验证码已发送");
    }

    private boolean captchaOk(String mobile, String type, String code) {
        Long t = s.captchaTimes.get(mobile + "|" + type);
        return !code.isEmpty() && code.equals(s.captchas.get(mobile + "|" + type))
                && System.nanoTime() - t < 10L * 60 * 1000_000_000L;
    }

    private Reply validateCaptcha(Req r) {
        return captchaOk(r.p("mobile"), r.p("type"), r.p("code")) ? ok("验证通过") : fail("验证码错误");
    }

    private Reply resetPassword(Req r) {
        String mobile = r.p("mobileNo"), pwd = r.p("password");
        JsonObject u = userByMobile(r, mobile);
        if (!captchaOk(mobile, "2", r.p("code"))) return fail("验证码错误");
        if (u == null) return fail("该手机号未绑定账号");
        if (pwd.isEmpty() || !pwd.equals(r.p("confirmPassword"))) return fail("两次密码不一致");
        keep(u, "password", pwd);
        s.captchas.remove(mobile + "|2");
        return ok("密码已重置");
    }

    private Reply saveUser(Req r, JsonObject u) {
        JsonObject js;
        try {
            js = new JsonParser().parse(r.p("jsonStr")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("参数错误");
        }
        if (js.has("password")) {
            if (!uf(u, "password").equals(str(js, "oldPassword"))) return fail("原密码错误");
            if (str(js, "password").isEmpty() || !str(js, "password").equals(str(js, "confirmPassword"))) return fail("两次密码不一致");
            keep(u, "password", str(js, "password"));
            return ok("修改成功");
        }
        if (js.has("mobile")) {
            String mobile = str(js, "mobile");
            if (!captchaOk(mobile, "1", str(js, "captcha"))) return fail("验证码错误");
            JsonObject other = userByMobile(r, mobile);
            if (other != null && other != u) return fail("该手机号已被绑定");
            keep(u, "mobileNo", mobile);
            s.captchas.remove(mobile + "|1");
            return ok("修改成功");
        }
        return fail("参数错误");
    }

    private Reply saveAvatar(Req r, JsonObject u) {
        for (CloudServer.Part p : r.files) {
            if (!p.name.equals("avatar") || p.data.length == 0) continue;
            String name = "avatar_" + System.currentTimeMillis() + "_" + new File(p.filename).getName();
            write(new File(s.uploadDir(str(u, "userId")), name), p.data);
            keep(u, "photo", "u/" + str(u, "userId") + "/" + name);
            return new Reply(0, "上传成功", new JsonPrimitive(fileUrl(r, uf(u, "photo"))));
        }
        return fail("没有头像文件");
    }

    private static void write(File f, byte[] data) {
        try {
            Files.write(f.toPath(), data);
        } catch (IOException e) {
            throw new Reply(1, "保存文件失败", null);
        }
    }

    // ---------------------------------------------------------------- years, menu, update, rooms

    private Reply listSchoolYear(JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("classIds")) {
            JsonObject c = find(s.classes, "classId", e.getAsString());
            JsonObject o = new JsonObject();
            o.add("beginYear", c.get("beginYear"));
            o.add("endYear", c.get("endYear"));
            o.addProperty("classId", str(c, "classId"));
            o.addProperty("selected", str(c, "classId").equals(uf(u, "classId")) ? 1 : 0);
            out.add(o);
        }
        return ok(out);
    }

    private Reply saveSchoolYear(Req r, JsonObject u) {
        String classId = r.p("classId");
        if (!inUserClasses(u, classId)) return fail("不在该班级");
        keep(u, "classId", classId);
        JsonObject res = new JsonObject();
        res.addProperty("isCurrentSchoolYear", isCurrentYear(userClass(u)));
        return ok(res);
    }

    private Reply appMenu(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.appmenu) {
            JsonObject a = e.getAsJsonObject();
            boolean brandOk = !a.has("brands") || a.getAsJsonArray("brands").size() == 0;
            if (!brandOk) for (JsonElement b : a.getAsJsonArray("brands")) brandOk |= b.getAsString().equalsIgnoreCase(r.p("deviceBrand"));
            if (brandOk) {
                JsonObject o = new JsonObject();
                o.addProperty("appKey", str(a, "appKey"));
                out.add(o);
            }
        }
        return ok(out);
    }

    private Reply updateVersion(Req r) {
        JsonObject u = s.update.deepCopy();
        if (!str(u, "projectCode").equals(r.p("projectCode")) || !str(u, "deviceType").equals(r.p("deviceType"))) {
            return fail("没有该应用的版本");
        }
        u.addProperty("saveAddress", "{files}/" + str(u, "file"));
        u.addProperty("fileHostUrl", "{files}");
        u.addProperty("size", new File(new File(s.dataDir, "files"), str(u, "file")).length());
        u.remove("file");
        return ok(u);
    }

    private Reply classroomList(Req r, JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.rooms) {
            JsonObject room = e.getAsJsonObject();
            if (!str(room, "schoolKey").equals(str(u, "schoolKey"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(room, "id"));
            o.addProperty("classrom", str(room, "classrom"));
            o.addProperty("serverUrl", roomBase(str(room, "id")));
            out.add(o);
        }
        JsonObject res = new JsonObject();
        res.addProperty("serverType", 1);
        res.add("classromList", out);
        return ok(res);
    }

    // ---------------------------------------------------------------- subjects and courses

    private JsonObject lesson(String id) {
        return find(s.lessons, "lessonId", id);
    }

    private Reply listSubject(Req r, JsonObject u) {
        JsonObject cls = r.p("classId").isEmpty() || !inUserClasses(u, r.p("classId")) ? userClass(u)
                : find(s.classes, "classId", r.p("classId"));
        JsonArray out = new JsonArray();
        if (cls != null) for (JsonElement e : cls.getAsJsonArray("lessonIds")) {
            JsonObject o = new JsonObject();
            o.addProperty("lessonId", e.getAsString());
            o.addProperty("lessonName", str(lesson(e.getAsString()), "lessonName"));
            out.add(o);
        }
        return ok(out);
    }

    /** Answers of the user to a course ("c:id") or in-class test ("t:id"), or null. */
    private JsonObject submission(JsonObject u, String key) {
        return s.state.getAsJsonObject("submissions").getAsJsonObject(str(u, "userId") + "|" + key);
    }

    private static int pageIndex(Req r) {
        try {
            return Math.max(1, Integer.parseInt(r.p("pageIndex")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static int pageSize(Req r, int def) {
        try {
            return Math.max(1, Integer.parseInt(r.p("pageSize")));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static <T> List<T> page(List<T> all, Req r, int def) {
        int size = pageSize(r, def), from = (pageIndex(r) - 1) * size;
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static int pageCount(int total, Req r, int def) {
        int size = pageSize(r, def);
        return (total + size - 1) / size;
    }

    private Reply listCourse(Req r, JsonObject u) {
        String classId = uf(u, "classId"), typeId = r.p("typeId"), lessonId = r.p("lessonId"),
                userStatus = r.p("userStatus"), name = r.p("name");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : s.courses) {
            JsonObject c = e.getAsJsonObject();
            boolean done = submission(u, "c:" + str(c, "id")) != null;
            if (!str(c, "classId").equals(classId) || !str(c, "typeId").equals(typeId)) continue;
            if (!lessonId.isEmpty() && !str(c, "lessonId").equals(lessonId)) continue;
            if (!name.isEmpty() && !str(c, "name").contains(name)) continue;
            if (userStatus.equals("1") && !done || userStatus.equals("2") && done) continue;
            hits.add(c);
        }
        hits.sort((a, b) -> (str(b, "date") + str(b, "id")).compareTo(str(a, "date") + str(a, "id")));
        Map<String, JsonArray> byDate = new LinkedHashMap<>();
        for (JsonObject c : page(hits, r, 7)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(c, "id"));
            o.addProperty("name", str(c, "name"));
            o.addProperty("lessonName", str(lesson(str(c, "lessonId")), "lessonName"));
            o.addProperty("finish", submission(u, "c:" + str(c, "id")) != null ? 1 : 0);
            o.addProperty("endTime", str(c, "endTime"));
            byDate.computeIfAbsent(str(c, "date"), d -> new JsonArray()).add(o);
        }
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonArray> g : byDate.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("date", g.getKey());
            o.addProperty("week", weekDay(g.getKey()));
            o.add("data", g.getValue());
            groups.add(o);
        }
        JsonObject res = new JsonObject();
        res.addProperty("pageCount", pageCount(hits.size(), r, 7));
        res.addProperty("recordCount", hits.size());
        res.add("data", groups);
        return ok(res);
    }

    /** Calendar.DAY_OF_WEEK of a yyyy-MM-dd date (1 = Sunday). */
    private static int weekDay(String date) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            return c.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e) {
            return 1;
        }
    }

    private JsonObject course(Req r, JsonObject u, String id) {
        JsonObject c = find(s.courses, "id", id);
        if (c == null || !inUserClasses(u, str(c, "classId"))) throw new Reply(1, "没有该课程", null);
        return c;
    }

    private Reply detailCourse(Req r, JsonObject u) {
        JsonObject c = course(r, u, r.p("courseId"));
        JsonObject sub = submission(u, "c:" + str(c, "id"));
        JsonObject lesson = lesson(str(c, "lessonId"));
        JsonArray items = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            int kind = item.get("questionContentType").getAsInt();
            item.addProperty("subject_type", str(lesson, "lessonId"));
            if (kind == 2) {
                item.addProperty("name", str(c, "name"));
                item.addProperty("create_time", str(c, "date"));
                item.addProperty("subject_name", str(lesson, "lessonName"));
                decorateList(r, u, item, sub);
            } else {
                if (kind == 1) item.addProperty("create_time", str(c, "date"));
                decorate(r, u, item, sub, kind == 1);
            }
            items.add(item);
        }
        JsonObject res = new JsonObject();
        res.addProperty("name", str(c, "name"));
        res.add("data", items);
        return ok(res);
    }

    /** Adds the user's answer, marks and score to one question (in place). */
    private void decorate(Req r, JsonObject u, JsonObject q, JsonObject sub, boolean web) {
        JsonObject answers = sub == null ? null : sub.getAsJsonObject("answers");
        String ans = answers != null && answers.has(str(q, "ques_id")) ? answers.get(str(q, "ques_id")).getAsString() : null;
        if (ans != null && ans.trim().isEmpty()) ans = null;          // sent without an answer
        int type = web ? 4 : q.has("ques_type") ? q.get("ques_type").getAsInt() : 4;
        q.addProperty("done", ans != null ? 1 : 0);
        q.addProperty("submit", sub != null ? 1 : 0);
        q.addProperty("remark", "");
        if (ans == null) {
            q.addProperty("ques_my_answer", "");
            q.addProperty("right", 0);
            q.addProperty("myCheck", 0);
            q.addProperty("myScore", "");
        } else if (type <= 3) {
            boolean right = isRight(q, ans);
            q.addProperty("ques_my_answer", ans);
            q.addProperty("right", right ? 1 : 2);
            q.addProperty("myCheck", 1);
            q.addProperty("myScore", right ? str(q, "score") : "0");
        } else {
            q.addProperty("ques_my_answer", answerFiles(r, u, ans));
            q.addProperty("right", 0);
            q.addProperty("myCheck", 0);
            q.addProperty("myScore", "");
        }
    }

    /** Decorates a question list item (paper/card/bank test) and its totals. */
    private void decorateList(Req r, JsonObject u, JsonObject list, JsonObject sub) {
        double sum = 0, mine = 0;
        boolean allChecked = true;
        int i = 1;
        for (JsonElement e : list.getAsJsonArray("questionList")) {
            JsonObject q = e.getAsJsonObject();
            q.addProperty("ques_cur_count", i++);
            decorate(r, u, q, sub, false);
            sum += num(str(q, "score"));
            mine += num(str(q, "myScore"));
            allChecked &= q.get("myCheck").getAsInt() == 1;
        }
        list.addProperty("scoreSum", fmt(sum));
        list.addProperty("myScoreSum", fmt(mine));
        list.addProperty("checked", sub != null && allChecked ? 1 : 0);
    }

    private static double num(String v) {
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static boolean isRight(JsonObject q, String ans) {
        return norm(ans).equals(norm(str(q, "ques_right_answer")));
    }

    private static String norm(String a) {
        return new TreeSet<>(Arrays.asList(a.replace(" ", "").split(","))).toString();
    }

    /** "[a.jpg, b.amr]" (names of uploaded files) as the JSON array of ImageBean the app reads. */
    private String answerFiles(Req r, JsonObject u, String ans) {
        String inner = ans.trim();
        if (inner.startsWith("[")) inner = inner.substring(1, inner.length() - 1);
        JsonArray out = new JsonArray();
        File dir = s.uploadDir(str(u, "userId"));
        for (String name : inner.split(",")) {
            name = name.trim();
            if (name.isEmpty()) continue;
            File f = new File(dir, name);
            String url = r.base + "/files/u/" + str(u, "userId") + "/" + name;
            String lower = name.toLowerCase();
            JsonObject o = new JsonObject();
            o.addProperty("fileUrl", url);
            o.addProperty("thumbUrl", new File(dir, "thumbnail_" + name).isFile()
                    ? r.base + "/files/u/" + str(u, "userId") + "/thumbnail_" + name : url);
            o.addProperty("fileType", lower.endsWith(".amr") || lower.endsWith(".mp3") || lower.endsWith(".wav") || lower.endsWith(".aac") ? 2
                    : lower.endsWith(".mp4") || lower.endsWith(".3gp") ? 3 : 1);
            o.addProperty("fileName", name);
            o.addProperty("fileSize", String.valueOf(f.length()));
            o.addProperty("playTime", 0);
            out.add(o);
        }
        return out.size() == 0 ? "" : CloudServer.GSON.toJson(out);
    }

    /** Stores the answers of data=[{testId, applyList:[{questionId, applyAnswer}]}] and the files. */
    private void store(Req r, JsonObject u, String key, List<String> questionIds) {
        JsonArray data;
        try {
            data = dataArray(r);
        } catch (RuntimeException e) {
            throw new Reply(1, "提交数据有误", null);
        }
        for (CloudServer.Part p : r.files) {
            if (p.data.length > 0) write(new File(s.uploadDir(str(u, "userId")), new File(p.filename).getName()), p.data);
        }
        JsonObject sub = submission(u, key);
        if (sub == null) {
            sub = new JsonObject();
            sub.add("answers", new JsonObject());
            s.state.getAsJsonObject("submissions").add(str(u, "userId") + "|" + key, sub);
        }
        sub.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (JsonElement t : data) {
            JsonArray apply = t.getAsJsonObject().getAsJsonArray("applyList");
            if (apply == null) continue;
            for (JsonElement a : apply) {
                String qid = str(a.getAsJsonObject(), "questionId");
                if (questionIds.contains(qid)) sub.getAsJsonObject("answers").addProperty(qid, str(a.getAsJsonObject(), "applyAnswer"));
            }
        }
        s.saveState();
    }

    private Reply submitCourse(Req r, JsonObject u) {
        JsonObject c = course(r, u, r.p("courseId"));
        store(r, u, "c:" + str(c, "id"), questionIds(c));
        System.out.println("[cloud] " + str(u, "loginName") + " submitted course " + str(c, "id"));
        return ok("提交成功");
    }

    /** The posted answers: an array of {testId, applyList}, or one such object (in-class tests). */
    private static JsonArray dataArray(Req r) {
        JsonElement data = new JsonParser().parse(r.p("data"));
        if (data.isJsonObject()) {
            JsonArray one = new JsonArray();
            one.add(data);
            return one;
        }
        return data.getAsJsonArray();
    }

    /** Ids of the questions of a course or test. */
    private static List<String> questionIds(JsonObject owner) {
        List<String> ids = new ArrayList<>();
        for (JsonObject q : questions(owner)) ids.add(str(q, "ques_id"));
        return ids;
    }

    private static List<JsonObject> questions(JsonObject owner) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray items = owner.has("items") ? owner.getAsJsonArray("items") : null;
        if (items == null) {
            for (JsonElement q : owner.getAsJsonArray("questionList")) out.add(q.getAsJsonObject());
            return out;
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("questionList")) for (JsonElement q : item.getAsJsonArray("questionList")) out.add(q.getAsJsonObject());
            else out.add(item);
        }
        return out;
    }

    // ---------------------------------------------------------------- in-class tests and class resources

    private JsonObject test(JsonObject u, String id) {
        JsonObject t = find(s.tests, "test_id", id);
        if (t == null || !inUserClasses(u, str(t, "classId"))) throw new Reply(1, "没有该测试", null);
        return t;
    }

    private Reply testDetail(Req r, JsonObject u) {
        JsonObject t = test(u, r.p("testId")).deepCopy();
        JsonObject lesson = lesson(str(t, "lessonId"));
        t.addProperty("subject_name", str(lesson, "lessonName"));
        t.addProperty("subject_type", str(lesson, "lessonId"));
        decorateList(r, u, t, submission(u, "t:" + str(t, "test_id")));
        return ok(t);
    }

    private Reply submitTest(Req r, JsonObject u) {
        String testId = "";
        try {
            testId = str(dataArray(r).get(0).getAsJsonObject(), "testId");
        } catch (RuntimeException e) {
            return fail("提交数据有误");
        }
        JsonObject t = test(u, testId);
        if (bool(t, "cancelled")) return new Reply(15, "老师已取消答题", null);
        store(r, u, "t:" + testId, questionIds(t));
        System.out.println("[cloud] " + str(u, "loginName") + " answered in-class test " + testId);
        return ok("提交成功");
    }

    /** Class resources of the user's class: its in-class tests and the files given in class. */
    private List<JsonObject> classResourceItems(JsonObject u) {
        String classId = uf(u, "classId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.tests) {
            JsonObject t = e.getAsJsonObject();
            if (!str(t, "classId").equals(classId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("ques_id", str(t, "test_id"));
            o.addProperty("courseId", str(t, "test_id"));
            o.add("question_type", t.get("question_type"));
            o.addProperty("ques_name", str(t, "test_name"));
            o.addProperty("create_time", str(t, "create_time"));
            o.addProperty("lessonId", str(t, "lessonId"));
            o.addProperty("test_type", t.getAsJsonArray("questionList").get(0).getAsJsonObject().get("ques_type").getAsInt());
            o.addProperty("ques_cotent", "");
            out.add(o);
        }
        for (JsonElement e : s.resources.getAsJsonArray("classroom")) {
            JsonObject f = e.getAsJsonObject();
            if (!str(f, "classId").equals(classId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("ques_id", str(f, "id"));
            o.addProperty("courseId", str(f, "id"));
            o.add("question_type", f.get("question_type"));
            o.addProperty("ques_name", str(f, "name"));
            o.addProperty("create_time", str(f, "create_time"));
            o.addProperty("lessonId", str(f, "lessonId"));
            o.addProperty("test_type", 0);
            o.addProperty("ques_cotent", "{files}/" + str(f, "file"));
            out.add(o);
        }
        for (JsonObject o : out) {
            JsonObject lesson = lesson(str(o, "lessonId"));
            o.addProperty("subject_name", str(lesson, "lessonName"));
            o.addProperty("subject_type", str(lesson, "lessonId"));
            o.addProperty("ques_rate", "");
            o.addProperty("date", str(o, "create_time").split(" ")[0]);
            o.addProperty("isNew", isViewed(u, str(o, "courseId")) ? 0 : 1);
            o.addProperty("hasGroup", 0);
        }
        out.sort((a, b) -> str(b, "create_time").compareTo(str(a, "create_time")));
        return out;
    }

    private boolean isViewed(JsonObject u, String id) {
        JsonElement v = s.state.getAsJsonObject("viewed").get(str(u, "userId"));
        if (v != null) for (JsonElement e : v.getAsJsonArray()) if (e.getAsString().equals(id)) return true;
        return false;
    }

    private Reply classResources(Req r, JsonObject u) {
        String lessonId = r.p("lessonId");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : classResourceItems(u)) if (lessonId.isEmpty() || str(o, "lessonId").equals(lessonId)) hits.add(o);
        Map<String, JsonArray> byDate = new LinkedHashMap<>();
        for (JsonObject o : page(hits, r, 5)) byDate.computeIfAbsent(str(o, "date"), d -> new JsonArray()).add(o);
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonArray> g : byDate.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("date", g.getKey());
            o.add("data", g.getValue());
            groups.add(o);
        }
        JsonObject res = new JsonObject();
        res.addProperty("pageCount", pageCount(hits.size(), r, 5));
        res.addProperty("recordCount", hits.size());
        res.add("data", groups);
        return ok(res);
    }

    private Reply saveCourseView(Req r, JsonObject u) {
        String id = r.p("courseId");
        for (JsonObject o : classResourceItems(u)) {
            if (str(o, "courseId").equals(id)) {
                if (!isViewed(u, id)) {
                    JsonObject viewed = s.state.getAsJsonObject("viewed");
                    if (!viewed.has(str(u, "userId"))) viewed.add(str(u, "userId"), new JsonArray());
                    viewed.getAsJsonArray(str(u, "userId")).add(id);
                    s.saveState();
                }
                return ok("已查看");
            }
        }
        return fail("没有该资料");
    }

    private Reply classResourceFile(Req r, JsonObject u) {
        for (JsonObject o : classResourceItems(u)) {
            if (str(o, "courseId").equals(r.p("resourceId")) && !str(o, "ques_cotent").isEmpty()) return ok(o);
        }
        return fail("没有该资料");
    }

    private Reply listResource(Req r, JsonObject u) {
        String lessonId = r.p("lessonId"), type = r.p("fileType"), classId = uf(u, "classId");
        String name = r.p("fileName");
        JsonObject cls = userClass(u);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : s.resources.getAsJsonArray("review")) {
            JsonObject f = e.getAsJsonObject();
            boolean lessonOfClass = false;
            if (cls != null) for (JsonElement l : cls.getAsJsonArray("lessonIds")) lessonOfClass |= l.getAsString().equals(str(f, "lessonId"));
            if (f.has("classId") ? !str(f, "classId").equals(classId) : !lessonOfClass) continue;
            if (!lessonId.isEmpty() && !str(f, "lessonId").equals(lessonId)) continue;
            if (!type.isEmpty() && !str(f, "fileType").equals(type)) continue;
            if (!name.isEmpty() && !str(f, "fileName").contains(name)) continue;
            hits.add(f);
        }
        hits.sort((a, b) -> str(b, "createdTime").compareTo(str(a, "createdTime")));
        JsonArray data = new JsonArray();
        for (JsonObject f : page(hits, r, 10)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(f, "id"));
            o.addProperty("fileName", str(f, "fileName"));
            o.addProperty("suffix", str(f, "file").substring(str(f, "file").lastIndexOf('.') + 1));
            o.addProperty("fileSize", String.valueOf(new File(new File(s.dataDir, "files"), str(f, "file")).length()));
            o.addProperty("createdTime", str(f, "createdTime"));
            o.addProperty("lessonName", str(lesson(str(f, "lessonId")), "lessonName"));
            o.addProperty("src", "{files}/" + str(f, "file"));
            data.add(o);
        }
        JsonObject res = new JsonObject();
        res.addProperty("pageCount", pageCount(hits.size(), r, 10));
        res.addProperty("recordCount", hits.size());
        res.add("data", data);
        return ok(res);
    }

    // ---------------------------------------------------------------- answers: wrong-question book and analyses

    /** One answered objective question of a user. */
    private static class Answer {
        JsonObject q;
        String lessonId, ownerName, time, answer, date;
        boolean right;
    }

    /** All objective answers of a user (courses and in-class tests of any of the user's classes). */
    private List<Answer> answers(JsonObject u) {
        List<Answer> out = new ArrayList<>();
        List<JsonObject> owners = new ArrayList<>();
        for (JsonElement e : s.courses) owners.add(e.getAsJsonObject());
        for (JsonElement e : s.tests) owners.add(e.getAsJsonObject());
        for (JsonObject owner : owners) {
            boolean isTest = owner.has("test_id");
            JsonObject sub = submission(u, (isTest ? "t:" + str(owner, "test_id") : "c:" + str(owner, "id")));
            if (sub == null) continue;
            for (JsonObject q : questions(owner)) {
                JsonElement ans = sub.getAsJsonObject("answers").get(str(q, "ques_id"));
                if (ans == null || !q.has("ques_type") || q.get("ques_type").getAsInt() > 3 || ans.getAsString().isEmpty()) continue;
                Answer a = new Answer();
                a.q = q;
                a.lessonId = str(owner, "lessonId");
                a.ownerName = isTest ? str(owner, "test_name") : str(owner, "name");
                a.time = str(sub, "time");
                a.date = isTest ? str(owner, "create_time") : str(owner, "date");
                a.answer = ans.getAsString();
                a.right = isRight(q, a.answer);
                out.add(a);
            }
        }
        return out;
    }

    private List<Answer> wrongBook(JsonObject u) {
        JsonElement del = s.state.getAsJsonObject("deletedWrong").get(str(u, "userId"));
        List<Answer> out = new ArrayList<>();
        for (Answer a : answers(u)) {
            if (a.right) continue;
            boolean deleted = false;
            if (del != null) for (JsonElement d : del.getAsJsonArray()) deleted |= d.getAsString().equals(str(a.q, "ques_id") + "@" + a.time);
            if (!deleted) out.add(a);
        }
        out.sort((a, b) -> b.time.compareTo(a.time));
        return out;
    }

    private Reply wrongMain(JsonObject u) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Answer a : wrongBook(u)) counts.merge(a.lessonId, 1, Integer::sum);
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("lessonId", e.getKey());
            o.addProperty("lessonName", str(lesson(e.getKey()), "lessonName"));
            o.addProperty("num", e.getValue());
            out.add(o);
        }
        return ok(out);
    }

    private Reply wrongList(Req r, JsonObject u) {
        List<Answer> hits = new ArrayList<>();
        for (Answer a : wrongBook(u)) if (r.p("lessonId").isEmpty() || a.lessonId.equals(r.p("lessonId"))) hits.add(a);
        JsonArray data = new JsonArray();
        int n = (pageIndex(r) - 1) * pageSize(r, 8);
        for (Answer a : page(hits, r, 8)) {
            int type = a.q.get("ques_type").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("create_time", a.time);
            o.addProperty("ques_cur_count", ++n);
            o.addProperty("ques_id", Long.parseLong(str(a.q, "ques_id")));
            o.addProperty("ques_type", type);
            o.addProperty("ques_content", str(a.q, "ques_content"));
            o.addProperty("ques_right_answer", str(a.q, "ques_right_answer"));
            o.addProperty("ques_explain", str(a.q, "ques_explain"));
            o.addProperty("user_answer", a.answer);
            o.addProperty("typeName", type == 1 ? "单选题" : type == 2 ? "多选题" : "判断题");
            o.addProperty("name", a.ownerName);
            o.addProperty("subject_type", a.lessonId);
            JsonArray opts = new JsonArray();
            int i = 0;
            for (JsonElement e : a.q.getAsJsonArray("choose_item_list")) {
                JsonObject c = e.getAsJsonObject(), oc = new JsonObject();
                oc.addProperty("name", type == 3 ? str(c, "questionItem") : String.valueOf((char) ('A' + i)));
                oc.addProperty("questionItem", type == 3 ? "" : str(c, "questionItem"));
                oc.add("value", c.get("value"));
                opts.add(oc);
                i++;
            }
            o.add("choose_item_list", opts);
            data.add(o);
        }
        JsonObject res = new JsonObject();
        res.addProperty("recordCount", hits.size());
        res.addProperty("pageCount", pageCount(hits.size(), r, 8));
        res.add("data", data);
        return ok(res);
    }

    private Reply wrongDelete(Req r, JsonObject u) {
        for (Answer a : wrongBook(u)) {
            if (str(a.q, "ques_id").equals(r.p("id"))) {
                JsonObject del = s.state.getAsJsonObject("deletedWrong");
                if (!del.has(str(u, "userId"))) del.add(str(u, "userId"), new JsonArray());
                del.getAsJsonArray(str(u, "userId")).add(str(a.q, "ques_id") + "@" + a.time);
                s.saveState();
                return ok("删除成功");
            }
        }
        return fail("错题不存在");
    }

    /** Users in the class (for class averages). */
    private List<JsonObject> classmates(String classId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.users) if (inUserClasses(e.getAsJsonObject(), classId)) out.add(e.getAsJsonObject());
        return out;
    }

    private Reply scoreAnalysis(Req r, JsonObject u) {
        String classId = !r.p("classId").isEmpty() && inUserClasses(u, r.p("classId")) ? r.p("classId") : uf(u, "classId");
        String lessonId = r.p("lessonId");
        List<JsonObject> scored = new ArrayList<>();       // {key, name, date, endTime, owner}
        List<JsonObject> owners = new ArrayList<>();
        for (JsonElement e : s.courses) owners.add(e.getAsJsonObject());
        for (JsonElement e : s.tests) owners.add(e.getAsJsonObject());
        TreeSet<String> months = new TreeSet<>();
        for (JsonObject o : owners) {
            if (!str(o, "classId").equals(classId) || !str(o, "lessonId").equals(lessonId)) continue;
            double full = 0;
            for (JsonObject q : questions(o)) full += num(str(q, "score"));
            if (full <= 0) continue;
            boolean isTest = o.has("test_id");
            JsonObject x = new JsonObject();
            x.addProperty("key", isTest ? "t:" + str(o, "test_id") : "c:" + str(o, "id"));
            x.addProperty("name", isTest ? str(o, "test_name") : str(o, "name"));
            x.addProperty("date", (isTest ? str(o, "create_time") : str(o, "date")).split(" ")[0]);
            x.addProperty("endTime", isTest ? "" : str(o, "endTime").split(" ")[0]);
            x.addProperty("score", full);
            x.add("owner", o);
            scored.add(x);
            months.add(str(x, "date").substring(0, 7));
        }
        String month = r.p("dateStr");
        if (month.isEmpty()) month = months.isEmpty() ? new SimpleDateFormat("yyyy-MM").format(new Date()) : months.last();
        scored.sort((a, b) -> str(a, "date").compareTo(str(b, "date")));
        JsonArray list = new JsonArray();
        double top = 0;
        for (JsonObject x : scored) {
            if (!str(x, "date").startsWith(month)) continue;
            double total = 0;
            int n = 0;
            for (JsonObject mate : classmates(classId)) {
                if (submission(mate, str(x, "key")) == null) continue;
                total += myScore(mate, x);
                n++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", str(x, "name"));
            o.addProperty("startTime", str(x, "date"));
            o.addProperty("endTime", str(x, "endTime"));
            o.addProperty("myScore", myScore(u, x));
            o.addProperty("averageScore", n == 0 ? 0 : Math.round(total / n * 10) / 10.0);
            o.addProperty("score", x.get("score").getAsDouble());
            top = Math.max(top, x.get("score").getAsDouble());
            list.add(o);
        }
        JsonObject res = new JsonObject();
        res.addProperty("dateStr", month);
        res.addProperty("topScore", top);
        res.addProperty("prevMonth", months.lower(month) == null ? "" : months.lower(month));
        res.addProperty("nextMonth", months.higher(month) == null ? "" : months.higher(month));
        res.add("testList", list);
        return ok(res);
    }

    private double myScore(JsonObject u, JsonObject x) {
        JsonObject sub = submission(u, str(x, "key"));
        if (sub == null) return 0;
        double sum = 0;
        for (JsonObject q : questions(x.getAsJsonObject("owner"))) {
            JsonElement ans = sub.getAsJsonObject("answers").get(str(q, "ques_id"));
            if (ans != null && q.has("ques_type") && q.get("ques_type").getAsInt() <= 3 && isRight(q, ans.getAsString())) sum += num(str(q, "score"));
        }
        return sum;
    }

    /** Ids of a tree node and all nodes below it. */
    private static List<String> ids(JsonObject node) {
        List<String> out = new ArrayList<>();
        out.add(str(node, "id"));
        if (node.has("childrens")) for (JsonElement c : node.getAsJsonArray("childrens")) out.addAll(ids(c.getAsJsonObject()));
        return out;
    }

    /** {answered, right} of answers whose question is tagged (tag = "chapter" or "point") under the node. */
    private static int[] rate(List<Answer> answers, JsonObject node, String tag) {
        List<String> ids = ids(node);
        int[] n = new int[2];
        for (Answer a : answers) {
            if (!ids.contains(str(a.q, tag))) continue;
            n[0]++;
            if (a.right) n[1]++;
        }
        return n;
    }

    private Reply bookAnalysis(Req r, JsonObject u) {
        String tree = r.p("type").equals("2") ? "points" : "chapters", tag = tree.equals("points") ? "point" : "chapter";
        List<Answer> mine = answers(u), all = new ArrayList<>();
        for (JsonObject mate : classmates(uf(u, "classId"))) all.addAll(answers(mate));
        JsonArray list = new JsonArray();
        for (JsonElement e : s.books.getAsJsonArray(tree)) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "lessonId").equals(r.p("lessonId"))) list.add(rateTree(b, 1, mine, all, tag));
        }
        JsonObject res = new JsonObject();
        res.add("bookList", list);
        return ok(res);
    }

    private JsonObject rateTree(JsonObject node, int level, List<Answer> mine, List<Answer> all, String tag) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "versionName", "coverUrl"}) if (node.has(k)) o.addProperty(k, str(node, k));
        o.addProperty("level", level);
        int[] m = rate(mine, node, tag), a = rate(all, node, tag);
        double myRate = m[0] == 0 ? -1 : (double) m[1] / m[0], classRate = a[0] == 0 ? -1 : (double) a[1] / a[0];
        o.addProperty("myRightRate", myRate < 0 ? "" : String.format(java.util.Locale.ROOT, "%.2f", myRate));
        o.addProperty("rightRate", classRate < 0 ? "" : String.format(java.util.Locale.ROOT, "%.2f", classRate));
        o.addProperty("rateLevel", myRate < 0 ? 0 : myRate >= 0.8 ? 1 : myRate >= 0.6 ? 2 : 3);
        o.addProperty("showRed", myRate >= 0 && myRate < classRate ? 1 : 0);
        if (node.has("childrens")) {
            JsonArray ch = new JsonArray();
            for (JsonElement c : node.getAsJsonArray("childrens")) ch.add(rateTree(c.getAsJsonObject(), level + 1, mine, all, tag));
            o.add("childrens", ch);
        }
        return o;
    }

    private Reply wrongReportLessons(JsonObject u) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        JsonObject cls = userClass(u);
        if (cls != null) for (JsonElement l : cls.getAsJsonArray("lessonIds")) counts.put(l.getAsString(), 0);
        int total = 0;
        for (Answer a : wrongBook(u)) {
            counts.merge(a.lessonId, 1, Integer::sum);
            total++;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("lessonId", Integer.parseInt(e.getKey()));
            o.addProperty("name", str(lesson(e.getKey()), "lessonName"));
            o.addProperty("total", e.getValue());
            list.add(o);
        }
        JsonObject res = new JsonObject();
        res.addProperty("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        res.addProperty("total", total);
        res.add("lessonList", list);
        return ok(res);
    }

    /** Per chapter (or knowledge point) of the lesson: answered objective questions and wrong ones. */
    private Reply wrongReportTree(Req r, JsonObject u, String tree) {
        String tag = tree.equals("points") ? "point" : "chapter";
        List<Answer> mine = answers(u);
        JsonArray list = new JsonArray();
        for (JsonElement e : s.books.getAsJsonArray(tree)) {
            JsonObject b = e.getAsJsonObject();
            if (!str(b, "lessonId").equals(r.p("lessonId")) || !b.has("childrens")) continue;
            for (JsonElement c : b.getAsJsonArray("childrens")) {
                int[] n = rate(mine, c.getAsJsonObject(), tag);
                JsonObject o = new JsonObject();
                o.addProperty("name", str(c.getAsJsonObject(), "name"));
                o.addProperty("total", n[0]);
                o.addProperty("count", n[0] - n[1]);
                list.add(o);
            }
        }
        JsonObject res = new JsonObject();
        res.add("distributeList", list);
        return ok(res);
    }
}
