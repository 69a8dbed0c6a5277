/*
 * Part of the stand-in for the app's REST backend (the server behind http://api.example/api/v1/), which cannot be
 * had here: the router and the endpoints. Each endpoint works on the in-memory Store from what the app sends and
 * answers as the app's callers read it: 200 {"message", "result"}, 401/403/404 {"message"}, 406 {"message", "errors"}.
 */
package backend;

import backend.Backend.Part;
import backend.Backend.Req;
import backend.Backend.Res;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.dmy;
import static backend.Store.obj;
import static backend.Store.s;

class Api {
    static final int PAGE_SIZE = 20;
    static final String[] FLAGS = {"sampling", "is_attendance_enable", "is_expense_enable", "is_tour_enable"};
    /** Request statuses by the ids of the admin's status choice (Pending, Partially Completed, Completed). */
    static final String[] REQUEST_STATUS = {"", "Pending", "Partially Completed", "Completed"};

    private final Store st;

    Api(Store st) {
        this.st = st;
    }

    /** Ends a call early with a non-200 answer. */
    static class Fail extends RuntimeException {
        final int code;
        final JsonObject body;

        Fail(int code, JsonObject body) {
            super(s(body, "message"), null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    static Fail fail(int code, String message) {
        return new Fail(code, obj("message", message));
    }

    /** Collects 406 field errors ({field: text}); check() throws them with the first text as the message. */
    static class Errors {
        final JsonObject errors = new JsonObject();

        Errors need(boolean ok, String field, String text) {
            if (!ok && !errors.has(field)) errors.addProperty(field, text);
            return this;
        }

        void check() {
            if (errors.size() > 0) {
                String first = errors.entrySet().iterator().next().getValue().getAsString();
                throw new Fail(406, obj("message", first, "errors", errors));
            }
        }
    }

    static JsonObject ok(String message, JsonElement result) {
        return obj("message", message, "result", result);
    }

    static JsonObject msg(String message) {
        return obj("message", message);
    }

    Res serve(Req r) {
        try {
            if (r.seg(0).equals("files")) return file(r);
            return Res.json(200, route(r));
        } catch (Fail f) {
            return Res.json(f.code, f.body);
        }
    }

    private JsonObject route(Req r) {
        String a = r.seg(0), b = r.seg(1), c = r.seg(2);
        // the calls that send no credentials, or check them themselves
        switch (a + (a.equals("user") ? "/" + b : "")) {
            case "authorize-company": return authorizeCompany(r);
            case "login": return login(r);
            case "logout": return logout(r);
            case "get-city": return ok("Cities found.", cities());
            case "user/register": return register(r);
        }
        r.user = auth(r);
        switch (a) {
            case "send-device-token": return deviceToken(r);
            case "common-data": return commonData(r);
            case "dashboard": if (b.equals("get-data")) return dashboard(r); break;
            case "users": return suggestUsers(r);
            case "get-users": return listUsers(r, b);
            case "user":
                switch (b) {
                    case "detail": return ok("User found.", userJson(member(r, c)));
                    case "edit": return editUser(r, c);
                    case "delete": return deleteUser(r, c);
                    case "activate-account": return activateUser(r, c);
                }
                break;
            case "get-doctors": return listDoctors(r, b);
            case "doctors": return suggestDoctors(r);
            case "doctor-detail": return ok("Doctor found.", doctorDetail(doctor(r, b)));
            case "doctor":
                if (b.equals("create")) return createDoctor(r);
                if (b.equals("edit")) return editDoctor(r, c);
                break;
            case "doctor-products": return doctorProducts(r);
            case "products": return products(r);
            case "get-doctor-visit": return listVisits(r, b);
            case "doctor-visit":
                if (b.equals("create")) return createVisit(r);
                if (b.equals("edit")) return editVisit(r, c);
                if (b.equals("detail")) return ok("Visit found.", visitDetail(own(r, "visits", c, "Visit not found.")));
                break;
            case "get-tours": return listTours(r, b);
            case "tour-detail": return ok("Tour found.", tourJson(own(r, "tours", b, "Tour not found."), true));
            case "tour":
                if (b.equals("create")) return saveTour(r, null);
                if (b.equals("edit")) return saveTour(r, own(r, "tours", c, "Tour not found."));
                break;
            case "get-expenses": return listExpenses(r, b);
            case "expense-detail": return ok("Expense found.", expenseJson(r, own(r, "expenses", b, "Expense not found."), true));
            case "expense":
                if (b.equals("create")) return saveExpense(r, null);
                if (b.equals("edit")) return saveExpense(r, own(r, "expenses", c, "Expense not found."));
                if (b.equals("approve")) return approveExpense(r, c);
                break;
            case "get-attendances": return listAttendance(r, b);
            case "attendance":
                if (b.equals("create")) return markAttendance(r);
                if (b.equals("edit")) return editAttendance(r, c);
                break;
            case "list-requests": return listRequests(r, b);
            case "request-detail": return ok("Request found.", requestJson(own(r, "requests", b, "Request not found."), true));
            case "request":
                if (b.equals("create")) return saveRequest(r, null);
                if (b.equals("edit")) return saveRequest(r, own(r, "requests", c, "Request not found."));
                break;
            case "request-product": if (b.equals("store")) return allot(r); break;
            case "allotted-products": if (b.equals("list")) return allotments(r, c); break;
            case "allotted-product": if (b.equals("delete")) return deleteAllotment(r, c); break;
            case "get-notifications": return listNotifications(r, b);
            case "notifications-seen": return seenNotifications(r, b);
            case "track-user":
                if (b.equals("create")) return trackCreate(r);
                if (b.equals("list")) return trackList(r, c);
                break;
            case "track-mr-user": return trackMr(r);
        }
        throw fail(404, "Not found.");
    }

    // ---------------------------------------------------------------- access

    private JsonObject userByLogin(String username, String password) {
        if (username == null || username.isEmpty()) return null;
        for (JsonObject u : st.rows("users")) {
            if (!deleted(u) && s(u, "username").equalsIgnoreCase(username) && s(u, "password").equals(password)) return u;
        }
        return null;
    }

    private JsonObject auth(Req r) {
        JsonObject u = userByLogin(r.authUser, r.authPass);
        if (u == null) throw fail(401, "Invalid username or password.");
        if (!s(u, "status").equals("1")) throw fail(401, "Your account is not approved yet.");
        return u;
    }

    private static boolean deleted(JsonObject u) {
        return s(u, "deleted").equals("1");
    }

    private static boolean admin(Req r) {
        return s(r.user, "role_id").equals("1");
    }

    private static void needAdmin(Req r) {
        if (!admin(r)) throw fail(403, "Only an admin can do this.");
    }

    private static String me(Req r) {
        return s(r.user, "id");
    }

    private static String company(Req r) {
        return s(r.user, "company_id");
    }

    /** The rows of the caller's company, newest first; with mine, an MR gets only his own rows. */
    private List<JsonObject> visible(Req r, String table, boolean mine) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> rows = st.rows(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i);
            if (s(row, "company_id").equals(company(r)) && (!mine || admin(r) || s(row, "user_id").equals(me(r)))) {
                out.add(row);
            }
        }
        return out;
    }

    /** A row the caller may see (an MR: his own), or 404. */
    private JsonObject own(Req r, String table, String id, String notFound) {
        for (JsonObject row : visible(r, table, true)) {
            if (s(row, "id").equals(id)) return row;
        }
        throw fail(404, notFound);
    }

    /** A user of the caller's company (an MR may only reach himself), or 404. */
    private JsonObject member(Req r, String id) {
        JsonObject u = st.find("users", id);
        if (u == null || deleted(u) || !s(u, "company_id").equals(company(r)) || (!admin(r) && u != r.user)) {
            throw fail(404, "User not found.");
        }
        return u;
    }

    /** The active MRs of the caller's company, newest first. */
    private List<JsonObject> mrs(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : st.rows("users")) {
            if (!deleted(u) && !s(u, "role_id").equals("1") && s(u, "company_id").equals(company(r))) out.add(0, u);
        }
        return out;
    }

    private String userName(String id) {
        return s(st.find("users", id), "name");
    }

    /** Replaces the members of a stored row by those of its checked copy. */
    private static void commit(JsonObject row, JsonObject copy) {
        for (Map.Entry<String, JsonElement> e : copy.entrySet()) row.add(e.getKey(), e.getValue());
    }

    /** Copies into row the fields present in the request. */
    private static void fill(Req r, JsonObject row, String... fields) {
        for (String f : fields) {
            if (r.has(f)) row.addProperty(f, r.p(f));
        }
    }

    // ---------------------------------------------------------------- lists and filters

    /** One page (page size 20) of rows; an empty first page is a 404 with the given message. */
    private static JsonObject page(String pageSeg, List<JsonObject> rows, String empty) {
        int p;
        try {
            p = pageSeg.isEmpty() ? 1 : Math.max(1, Integer.parseInt(pageSeg));
        } catch (NumberFormatException e) {
            throw fail(404, "Page not found.");
        }
        if (p == 1 && rows.isEmpty()) throw fail(404, empty);
        JsonArray out = new JsonArray();
        for (int i = (p - 1) * PAGE_SIZE; i < Math.min(rows.size(), p * PAGE_SIZE); i++) out.add(rows.get(i));
        return ok("Data found.", out);
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase().contains(part.toLowerCase());
    }

    /** The "user" filter: a user id, or (part of) a name or a username. */
    private boolean userMatch(JsonObject row, String filter) {
        if (filter.isEmpty() || s(row, "user_id").equals(filter)) return true;
        JsonObject u = st.find("users", s(row, "user_id"));
        return u != null && (s(u, "name").equalsIgnoreCase(filter) || s(u, "username").equalsIgnoreCase(filter));
    }

    private static boolean sameDay(String date, String filter) {
        return filter.isEmpty() || Store.day(filter) != null && Store.day(filter).equals(Store.day(date));
    }

    /** Whether the span from..to (to may be "") meets the filter range; empty bounds are open. */
    private static boolean inRange(String from, String to, String filterFrom, String filterTo) {
        LocalDate f = Store.day(filterFrom), t = Store.day(filterTo), a = Store.day(from);
        LocalDate b = to.isEmpty() ? a : Store.day(to);
        if (f == null && t == null) return true;
        if (a == null || b == null) return false;
        return (f == null || !b.isBefore(f)) && (t == null || !a.isAfter(t));
    }

    /** Month filter as the dashboard gives it (MM-yyyy; yyyy-MM accepted too). */
    private static boolean inMonth(String date, String month) {
        if (month.isEmpty()) return true;
        LocalDate d = Store.day(date);
        String[] p = month.split("[-/]");
        if (d == null || p.length != 2) return false;
        try {
            int m = Integer.parseInt(p[0].length() == 4 ? p[1] : p[0]), y = Integer.parseInt(p[0].length() == 4 ? p[0] : p[1]);
            return d.getMonthValue() == m && d.getYear() == y;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean noChoice(String id) {
        return id.isEmpty() || id.equals("0");
    }

    private static boolean positive(String n) {
        return n.matches("0*[1-9][0-9]{0,8}");
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static boolean validDate(String date) {
        return date.isEmpty() || Store.day(date) != null;
    }

    /** The given ids that are entries of a reference list, without blanks and repeats. */
    private List<String> refIds(List<String> ids, String list) {
        List<String> out = new ArrayList<>();
        for (String id : ids) {
            if (!out.contains(id) && st.refItem(list, id) != null) out.add(id);
        }
        return out;
    }

    private JsonArray idNames(String list, List<String> ids) {
        JsonArray out = new JsonArray();
        for (String id : ids) out.add(obj("id", id, "name", st.refName(list, id)));
        return out;
    }

    // ---------------------------------------------------------------- company, login, common data

    private JsonObject authorizeCompany(Req r) {
        String code = r.p("auth_code");
        new Errors().need(!code.isEmpty(), "auth_code", "The auth code field is required.").check();
        for (JsonObject c : st.rows("companies")) {
            if (s(c, "auth_code").equalsIgnoreCase(code)) {
                return ok("Company authorized successfully.",
                        obj("company_id", s(c, "id"), "name", s(c, "name"), "restrict", s(c, "restrict")));
            }
        }
        throw fail(404, "Invalid authorization code.");
    }

    private JsonObject login(Req r) {
        String company = r.p("company_id");
        new Errors().need(!r.p("username").isEmpty(), "username", "The username field is required.")
                .need(!r.p("password").isEmpty(), "password", "The password field is required.").check();
        JsonObject u = userByLogin(r.p("username"), r.p("password"));
        if (u == null) throw fail(401, "Invalid username or password.");
        if (!s(u, "company_id").equals(company)) {
            throw fail(401, company.isEmpty() ? "Please authorize your company first."
                    : "This user does not belong to the authorized company.");
        }
        if (!s(u, "status").equals("1")) throw fail(401, "Your account is not approved yet. Please wait for the admin's approval.");
        JsonObject data = obj("id", s(u, "id"), "role_id", s(u, "role_id"), "name", s(u, "name"),
                "username", s(u, "username"), "email", s(u, "email"), "mobile", s(u, "mobile"), "company_id", company);
        for (String f : FLAGS) data.addProperty(f, s(u, f));
        return ok("Login successful.", obj("user_data", data));
    }

    /** Answers 200 whatever the credentials (the app calls it right after a 401 with the rejected ones). */
    private JsonObject logout(Req r) {
        JsonObject u = userByLogin(r.authUser, r.authPass);
        if (u != null) u.addProperty("device_token", "");
        return msg("Logged out successfully.");
    }

    private JsonObject deviceToken(Req r) {
        r.user.addProperty("device_token", r.p("token"));
        return msg("Device token saved successfully.");
    }

    private JsonArray cities() {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.ref("cities")) out.add(obj("id", s(e.getAsJsonObject(), "id"), "name", s(e.getAsJsonObject(), "name"), "status", "0"));
        return out;
    }

    private JsonObject commonData(Req r) {
        JsonObject res = obj("notification_count", admin(r) ? unseen(r) : 0);
        for (String f : FLAGS) res.addProperty(f, s(r.user, f));
        for (String list : new String[]{"cities", "qualifications", "specializations", "products"}) res.add(list, st.ref(list));
        return ok("Common data found.", res);
    }

    private JsonObject dashboard(Req r) {
        LocalDate today = LocalDate.now();
        int todays = 0, month = 0;
        int[] perDay = new int[today.lengthOfMonth() + 1];
        for (JsonObject v : visible(r, "visits", true)) {
            LocalDate d = Store.day(s(v, "visit_date"));
            if (d == null) continue;
            if (d.equals(today)) todays++;
            if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) {
                month++;
                perDay[d.getDayOfMonth()]++;
            }
        }
        JsonArray report = new JsonArray();
        for (int i = 1; month > 0 && i < perDay.length; i++) {
            report.add(obj("date", String.format("%02d-%02d", i, today.getMonthValue()), "total_visits", perDay[i]));
        }
        int active = 0;
        for (JsonObject u : mrs(r)) if (s(u, "status").equals("1")) active++;
        return ok("Dashboard data found.", obj("total_active_mr_user", active, "today_visits", todays,
                "current_month_visits", month, "visit_report_data", report,
                "attendance_types", st.ref("attendance_types"), "overall_feedback", st.ref("overall_feedback"),
                "date", dmy(today), "month", String.format("%02d-%d", today.getMonthValue(), today.getYear())));
    }

    // ---------------------------------------------------------------- users

    private JsonObject userJson(JsonObject u) {
        List<String> areas = Store.list(u, "areas");
        List<String> names = new ArrayList<>();
        for (String id : areas) names.add(st.refName("cities", id));
        String id = s(u, "id");
        return obj("id", id, "user_id", id, "name", s(u, "name"), "username", s(u, "username"), "email", s(u, "email"),
                "mobile", s(u, "mobile"), "phone", s(u, "phone"), "dob", s(u, "dob"), "address", s(u, "address"),
                "role_id", s(u, "role_id"), "status", s(u, "status"),
                "status_name", s(u, "status").equals("1") ? "Approved" : "Not Approved",
                "area_id", areas.isEmpty() ? "" : areas.get(0), "area_name", String.join(", ", names),
                "areas", idNames("cities", areas));
    }

    private boolean taken(String field, String value, JsonObject self) {
        for (JsonObject u : st.rows("users")) {
            if (u != self && !deleted(u) && s(u, field).equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    /** Checks the registration / edit form and writes it into u. */
    private void saveUser(Req r, JsonObject u, boolean isNew) {
        String username = r.p("username"), email = r.p("email");
        List<String> areas = refIds(r.all("area[]"), "cities");
        Errors e = new Errors();
        if (isNew) e.need(st.find("companies", r.p("company_id")) != null, "company_id", "The selected company id is invalid.");
        e.need(!r.p("name").isEmpty(), "name", "The name field is required.")
                .need(!username.isEmpty(), "username", "The username field is required.")
                .need(!taken("username", username, u), "username", "The username has already been taken.")
                .need(!isNew || !r.p("password").isEmpty(), "password", "The password field is required.")
                .need(!email.isEmpty(), "email", "The email field is required.")
                .need(validEmail(email), "email", "The email must be a valid email address.")
                .need(!taken("email", email, u), "email", "The email has already been taken.")
                .need(!areas.isEmpty(), "area", "The city field is required.")
                .need(validDate(r.p("dob")), "dob", "The dob is not a valid date.")
                .check();
        for (String f : new String[]{"name", "username", "email", "mobile", "phone", "dob", "address"}) u.addProperty(f, r.p(f));
        if (!r.p("password").isEmpty()) u.addProperty("password", r.p("password"));
        u.add("areas", Store.strings(areas));
    }

    /** A new MR, not approved until an admin activates him; he gets the feature flags of his company's admin. */
    private JsonObject register(Req r) {
        JsonObject u = new JsonObject();
        saveUser(r, u, true);
        String company = r.p("company_id");
        JsonObject admin = null;
        for (JsonObject a : st.rows("users")) {
            if (admin == null && s(a, "role_id").equals("1") && s(a, "company_id").equals(company)) admin = a;
        }
        String id = st.nextId("users");
        commit(u, obj("id", id, "company_id", company, "role_id", "2", "status", "0", "deleted", "0", "created_at", Store.stamp()));
        for (String f : FLAGS) u.addProperty(f, admin == null ? "1" : s(admin, f));
        st.rows("users").add(u);
        notifyAdmins(company, "1", id, "New MR " + s(u, "name") + " has registered and waits for approval.");
        return msg("Registration successful. You can log in once the admin approves your account.");
    }

    private JsonObject editUser(Req r, String id) {
        JsonObject u = member(r, id);
        saveUser(r, u, false);
        return msg("User updated successfully.");
    }

    private JsonObject deleteUser(Req r, String id) {
        needAdmin(r);
        JsonObject u = member(r, id);
        if (s(u, "role_id").equals("1")) throw fail(406, "An admin can not be deleted.");
        u.addProperty("deleted", "1");
        return msg("User deleted successfully.");
    }

    private JsonObject activateUser(Req r, String id) {
        needAdmin(r);
        JsonObject u = member(r, id);
        if (s(u, "status").equals("1")) return msg("The user is already active.");
        u.addProperty("status", "1");
        return msg("User activated successfully.");
    }

    private boolean userFilter(Req r, JsonObject u) {
        String k = r.p("keyword"), user = r.p("user");
        return (k.isEmpty() || contains(s(u, "name"), k) || contains(s(u, "username"), k) || contains(s(u, "email"), k)
                || contains(s(u, "mobile"), k))
                && (user.isEmpty() || s(u, "id").equals(user))
                && contains(s(u, "name"), r.p("name")) && contains(s(u, "email"), r.p("email"))
                && contains(s(u, "mobile"), r.p("mobile")) && (r.p("status").isEmpty() || s(u, "status").equals(r.p("status")));
    }

    private JsonObject listUsers(Req r, String page) {
        needAdmin(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : mrs(r)) if (userFilter(r, u)) rows.add(userJson(u));
        return page(page, rows, "No user found");
    }

    /** The agent pickers: every MR matching keyword; an empty array when none matches. */
    private JsonObject suggestUsers(Req r) {
        needAdmin(r);
        JsonArray out = new JsonArray();
        for (JsonObject u : mrs(r)) if (userFilter(r, u)) out.add(userJson(u));
        return ok("Users found.", out);
    }

    // ---------------------------------------------------------------- doctors, products

    private JsonObject doctor(Req r, String id) {
        for (JsonObject d : visible(r, "doctors", false)) {
            if (s(d, "id").equals(id)) return d;
        }
        throw fail(404, "Doctor not found.");
    }

    private JsonObject doctorRow(JsonObject d) {
        return obj("id", s(d, "id"), "name", s(d, "doctor_name"), "doctor_name", s(d, "doctor_name"),
                "clinic_name", s(d, "clinic_name"), "mobile", s(d, "mobile"), "email", s(d, "email"),
                "visitant_type", s(d, "visitant_type"), "city_name", st.refName("cities", s(d, "city")));
    }

    private JsonArray choices(String list, List<String> selected) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.ref(list)) {
            String id = s(e.getAsJsonObject(), "id");
            out.add(obj("id", id, "name", s(e.getAsJsonObject(), "name"), "status", selected.contains(id) ? "1" : "0"));
        }
        return out;
    }

    private JsonObject doctorDetail(JsonObject d) {
        JsonObject city = st.refItem("cities", s(d, "city"));
        String age = s(d, "age");
        LocalDate dob = Store.day(s(d, "dob"));
        if (age.isEmpty() && dob != null) age = String.valueOf(dob.until(LocalDate.now()).getYears());
        JsonArray products = new JsonArray();
        for (String id : Store.list(d, "products")) products.add(obj("id", id, "product_name", st.refName("products", id)));
        JsonObject out = doctorRow(d);
        commit(out, obj("landline_no", s(d, "landline_no"), "address", s(d, "address"), "city_id", s(d, "city"),
                "state", s(city, "state"), "country", s(city, "country"), "dob", s(d, "dob"), "age", age,
                "anniversary", s(d, "anniversary"), "user_id", s(d, "user_id"),
                "qualifications", choices("qualifications", Store.list(d, "qualifications")),
                "specializations", choices("specializations", Store.list(d, "specializations")),
                "products", products));
        return out;
    }

    /** Fills the doctor form into a copy of d and checks it; the caller stores the copy. */
    private JsonObject doctorForm(Req r, JsonObject d) {
        JsonObject copy = d.deepCopy();
        fill(r, copy, "doctor_name", "clinic_name", "email", "mobile", "landline_no", "address", "city",
                "visitant_type", "age", "dob", "anniversary");
        for (String list : new String[]{"products", "qualifications", "specializations"}) {
            if (r.has(list + "[]")) copy.add(list, Store.strings(refIds(r.all(list + "[]"), list)));
        }
        String city = s(copy, "city"), email = s(copy, "email"), age = s(copy, "age");
        new Errors().need(!s(copy, "doctor_name").isEmpty(), "docter_name", "The doctor name field is required.")
                .need(!s(copy, "mobile").isEmpty(), "mobile", "The mobile field is required.")
                .need(!city.isEmpty(), "city", "The city field is required.")
                .need(st.refItem("cities", city) != null, "city", "The selected city is invalid.")
                .need(email.isEmpty() || validEmail(email), "email", "The email must be a valid email address.")
                .need(validDate(s(copy, "dob")), "dob", "The dob is not a valid date.")
                .need(validDate(s(copy, "anniversary")), "anniversary", "The anniversary is not a valid date.")
                .need(age.isEmpty() || age.matches("[0-9]{1,3}"), "age", "The age must be a number.")
                .check();
        return copy;
    }

    private JsonObject createDoctor(Req r) {
        JsonObject d = doctorForm(r, obj("visitant_type", "2"));
        String id = st.nextId("doctors");
        commit(d, obj("id", id, "company_id", company(r), "user_id", me(r), "created_at", Store.stamp()));
        st.rows("doctors").add(d);
        return ok("Doctor added successfully.", obj("id", id, "name", s(d, "doctor_name")));
    }

    private JsonObject editDoctor(Req r, String id) {
        JsonObject d = doctor(r, id);
        commit(d, doctorForm(r, d));
        return msg("Doctor updated successfully.");
    }

    private JsonObject listDoctors(Req r, String page) {
        String type = r.p("type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : visible(r, "doctors", false)) {
            if (contains(s(d, "doctor_name"), r.p("doctor_name")) && contains(s(d, "clinic_name"), r.p("clinic_name"))
                    && (noChoice(type) || s(d, "visitant_type").equals(type))) rows.add(doctorRow(d));
        }
        return page(page, rows, "No doctor found");
    }

    private JsonObject suggestDoctors(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject d : visible(r, "doctors", false)) {
            if (contains(s(d, "doctor_name"), r.p("doctor_name")) && contains(s(d, "clinic_name"), r.p("clinic_name"))) {
                out.add(doctorRow(d));
            }
        }
        return ok("Doctors found.", out);
    }

    /** The products of a doctor (all products when none were chosen for him) that match keyword. */
    private JsonObject doctorProducts(Req r) {
        JsonObject d = doctor(r, r.p("doctor_id"));
        List<String> ids = Store.list(d, "products");
        if (ids.isEmpty()) {
            for (JsonElement e : st.ref("products")) ids.add(s(e.getAsJsonObject(), "id"));
        }
        JsonArray out = new JsonArray();
        for (String id : ids) {
            String name = st.refName("products", id);
            if (contains(name, r.p("keyword"))) out.add(obj("product_id", id, "product_name", name));
        }
        return ok("Products found.", out);
    }

    private JsonObject products(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.ref("products")) {
            JsonObject p = e.getAsJsonObject();
            if (contains(s(p, "product_name"), r.p("keyword"))) out.add(obj("id", s(p, "id"), "product_name", s(p, "product_name")));
        }
        return ok("Products found.", out);
    }

    // ---------------------------------------------------------------- visits

    private JsonObject visitRow(JsonObject v) {
        JsonObject d = st.find("doctors", s(v, "doctor_id"));
        JsonObject u = st.find("users", s(v, "user_id"));
        return obj("id", s(v, "id"), "doctor", s(d, "doctor_name"), "doctor_id", s(v, "doctor_id"),
                "visit_date", s(v, "visit_date"), "next_followup_date", s(v, "next_followup_date"),
                "name", s(u, "name"), "username", s(u, "username"), "user_id", s(v, "user_id"));
    }

    private JsonObject visitDetail(JsonObject v) {
        JsonObject d = st.find("doctors", s(v, "doctor_id"));
        JsonArray products = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            products.add(obj("product_id", s(p, "product_id"), "product_name", st.refName("products", s(p, "product_id")),
                    "quantity", s(p, "quantity"), "allotement_id", s(p, "allotement_id")));
        }
        JsonObject out = visitRow(v);
        commit(out, obj("doctor_name", s(d, "doctor_name"), "clinic_name", s(d, "clinic_name"),
                "visitant_type", s(d, "visitant_type"), "discussion", s(v, "discussion"),
                "latitude", s(v, "latitude"), "longitude", s(v, "longitude"),
                "city", obj("id", s(v, "city_id"), "name", st.refName("cities", s(v, "city_id"))),
                "overall_feedback", obj("id", s(v, "overall_feedback"), "name", st.refName("overall_feedback", s(v, "overall_feedback"))),
                "products", products));
        return out;
    }

    /**
     * Fills the visit form into a copy of v and checks it. Issued products come as product_id[] / quantity[]
     * pairs, with allotement_id[] naming the stored row ("" = new) and deleted_id[] the removed rows; without
     * these fields the stored products stay.
     */
    private JsonObject visitForm(Req r, JsonObject v, String doctorError) {
        JsonObject copy = v.deepCopy();
        fill(r, copy, "doctor_id", "visit_date", "next_followup_date", "discussion", "overall_feedback", "city_id",
                "latitude", "longitude");
        String doctorId = s(copy, "doctor_id"), date = s(copy, "visit_date"), feedback = s(copy, "overall_feedback"),
                city = s(copy, "city_id");
        JsonObject d = null;
        for (JsonObject x : st.rows("doctors")) {
            if (s(x, "id").equals(doctorId) && s(x, "company_id").equals(company(r))) d = x;
        }
        Errors e = new Errors().need(!doctorId.isEmpty(), doctorError, "The customer field is required.")
                .need(d != null, doctorError, "The selected customer is invalid.")
                .need(!date.isEmpty(), "visit_date", "The visit date is required.")
                .need(validDate(date), "visit_date", "The visit date is not a valid date.")
                .need(validDate(s(copy, "next_followup_date")), "next_followup_date", "The next followup date is not a valid date.")
                .need(noChoice(feedback) || st.refItem("overall_feedback", feedback) != null, "overall_feedback",
                        "The selected overall feedback is invalid.")
                .need(city.isEmpty() || st.refItem("cities", city) != null, "city_id", "The selected city is invalid.");
        if (city.isEmpty() && d != null) copy.addProperty("city_id", s(d, "city"));
        if (!copy.has("products")) copy.add("products", new JsonArray());
        if (r.has("product_id[]") || r.has("deleted_id[]")) {
            Map<String, JsonObject> old = new LinkedHashMap<>();
            for (JsonElement x : copy.getAsJsonArray("products")) old.put(s(x.getAsJsonObject(), "allotement_id"), x.getAsJsonObject());
            for (String gone : r.all("deleted_id[]")) old.remove(gone);
            List<String> ids = r.all("product_id[]"), qty = r.all("quantity[]"), rowIds = r.all("allotement_id[]");
            JsonArray out = new JsonArray();
            for (int i = 0; i < ids.size(); i++) {
                if (ids.get(i).isEmpty()) continue;
                String q = i < qty.size() ? qty.get(i) : "";
                e.need(st.refItem("products", ids.get(i)) != null, "product_id", "The selected product is invalid.")
                        .need(positive(q), "quantity", "The quantity must be at least 1.");
                JsonObject row = old.remove(i < rowIds.size() ? rowIds.get(i) : "");
                if (row == null) row = obj("allotement_id", st.nextId("visit_products"));
                row.addProperty("product_id", ids.get(i));
                row.addProperty("quantity", q);
                out.add(row);
            }
            for (JsonObject rest : old.values()) out.add(rest);
            copy.add("products", out);
        }
        e.check();
        return copy;
    }

    private JsonObject createVisit(Req r) {
        JsonObject v = visitForm(r, new JsonObject(), "doctor_id");
        String id = st.nextId("visits");
        commit(v, obj("id", id, "company_id", company(r), "user_id", me(r), "created_at", Store.stamp()));
        st.rows("visits").add(v);
        notifyAdmins(company(r), "2", id, s(r.user, "name") + " added a visit to "
                + s(st.find("doctors", s(v, "doctor_id")), "doctor_name") + ".");
        return msg("Visit added successfully.");
    }

    private JsonObject editVisit(Req r, String id) {
        JsonObject v = own(r, "visits", id, "Visit not found.");
        commit(v, visitForm(r, v, "customer_id"));
        return msg("Visit updated successfully.");
    }

    private JsonObject listVisits(Req r, String page) {
        String type = r.p("user_type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject v : visible(r, "visits", true)) {
            JsonObject d = st.find("doctors", s(v, "doctor_id"));
            if (userMatch(v, r.p("user")) && contains(s(d, "doctor_name"), r.p("keyword"))
                    && (noChoice(type) || s(d, "visitant_type").equals(type))
                    && sameDay(s(v, "visit_date"), r.p("visit_date"))
                    && sameDay(s(v, "next_followup_date"), r.p("next_followup_date"))
                    && inMonth(s(v, "visit_date"), r.p("month"))) rows.add(visitRow(v));
        }
        return page(page, rows, "No visit found");
    }

    // ---------------------------------------------------------------- tours

    private JsonObject tourJson(JsonObject t, boolean detail) {
        String city = st.refName("cities", s(t, "city"));
        return obj("id", s(t, "id"), "name", s(t, "name"), "from_date", s(t, "from_date"), "to_date", s(t, "to_date"),
                "remarks", s(t, "remarks"), detail ? "area" : "city", city, "city_id", s(t, "city"),
                "username", userName(s(t, "user_id")), "user_id", s(t, "user_id"));
    }

    private JsonObject saveTour(Req r, JsonObject tour) {
        JsonObject t = tour == null ? new JsonObject() : tour.deepCopy();
        fill(r, t, "name", "from_date", "to_date", "remarks", "city");
        LocalDate from = Store.day(s(t, "from_date")), to = Store.day(s(t, "to_date"));
        new Errors().need(!s(t, "name").isEmpty(), "name", "The name field is required.")
                .need(!s(t, "from_date").isEmpty(), "from_date", "The from date field is required.")
                .need(from != null, "from_date", "The from date is not a valid date.")
                .need(!s(t, "to_date").isEmpty(), "to_date", "The to date field is required.")
                .need(to != null, "to_date", "The to date is not a valid date.")
                .need(from == null || to == null || !to.isBefore(from), "to_date", "The to date must be a date after or equal to from date.")
                .need(!s(t, "city").isEmpty(), "city", "The city field is required.")
                .need(st.refItem("cities", s(t, "city")) != null, "city", "The selected city is invalid.")
                .check();
        t.addProperty("from_date", dmy(from));
        t.addProperty("to_date", dmy(to));
        if (tour != null) {
            commit(tour, t);
            return msg("Tour updated successfully.");
        }
        commit(t, obj("id", st.nextId("tours"), "company_id", company(r), "user_id", me(r), "created_at", Store.stamp()));
        st.rows("tours").add(t);
        return msg("Tour added successfully.");
    }

    private JsonObject listTours(Req r, String page) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : visible(r, "tours", true)) {
            if (userMatch(t, r.p("user")) && inRange(s(t, "from_date"), s(t, "to_date"), r.p("from_date"), r.p("to_date"))) {
                rows.add(tourJson(t, false));
            }
        }
        return page(page, rows, "No tour found");
    }

    // ---------------------------------------------------------------- expenses and files

    private JsonObject expenseJson(Req r, JsonObject x, boolean detail) {
        JsonObject out = obj("id", s(x, "id"), "date", s(x, "date"), "expense_amount", s(x, "expense_amount"),
                "remarks", s(x, "remarks"), "username", userName(s(x, "user_id")), "user_id", s(x, "user_id"),
                "status", s(x, "status"), "status_name", s(x, "status").equals("1") ? "Approved" : "Pending");
        if (detail) {
            JsonArray files = new JsonArray();
            for (String id : Store.list(x, "attachments")) {
                String name = s(st.find("files", id), "name");
                files.add(obj("id", id, "name", name, "url", "http://" + r.host + "/api/v1/files/" + id + "/"
                        + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20")));
            }
            out.add("attachment", files);
        }
        return out;
    }

    /**
     * Creates (expense null) or edits an expense: date, expense_amount, remarks, and the uploaded files (any file
     * part, e.g. "attachment[]") as attachments; deleted_ids[] / deleted_id[] remove attachments by id.
     */
    private JsonObject saveExpense(Req r, JsonObject expense) {
        if (expense != null && !admin(r) && s(expense, "status").equals("1")) throw fail(406, "An approved expense can not be edited.");
        JsonObject x = expense == null ? obj("status", "0") : expense.deepCopy();
        fill(r, x, "date", "expense_amount", "remarks");
        String amount = s(x, "expense_amount");
        new Errors().need(!s(x, "date").isEmpty(), "date", "The date field is required.")
                .need(validDate(s(x, "date")), "date", "The date is not a valid date.")
                .need(!amount.isEmpty(), "expense_amount", "The expense amount field is required.")
                .need(amount.isEmpty() || amount.matches("[0-9]{1,9}(\\.[0-9]{1,2})?"), "expense_amount",
                        "The expense amount must be a number.")
                .check();
        x.addProperty("date", dmy(Store.day(s(x, "date"))));
        List<String> files = Store.list(x, "attachments");
        List<String> gone = r.all("deleted_ids[]");
        gone.addAll(r.all("deleted_id[]"));
        for (String id : gone) {
            if (files.remove(id)) st.fileBytes.remove(id);
        }
        for (Part p : r.files) {
            String id = st.nextId("files");
            st.rows("files").add(obj("id", id, "name", p.filename.replaceAll(".*[/\\\\]", ""), "type", p.type == null ? "" : p.type));
            st.fileBytes.put(id, p.bytes);
            files.add(id);
        }
        x.add("attachments", Store.strings(files));
        if (expense != null) {
            commit(expense, x);
            return msg("Expense updated successfully.");
        }
        commit(x, obj("id", st.nextId("expenses"), "company_id", company(r), "user_id", me(r), "created_at", Store.stamp()));
        st.rows("expenses").add(x);
        return msg("Expense added successfully.");
    }

    private JsonObject approveExpense(Req r, String id) {
        needAdmin(r);
        JsonObject x = own(r, "expenses", id, "Expense not found.");
        if (s(x, "status").equals("1")) throw fail(406, "The expense is already approved.");
        commit(x, obj("status", "1", "approved_by", me(r), "approved_at", Store.stamp()));
        return msg("Expense approved successfully.");
    }

    private JsonObject listExpenses(Req r, String page) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : visible(r, "expenses", true)) {
            if (userMatch(x, r.p("user")) && inRange(s(x, "date"), "", r.p("from_date"), r.p("to_date"))
                    && (r.p("status").isEmpty() || s(x, "status").equals(r.p("status")))) rows.add(expenseJson(r, x, false));
        }
        return page(page, rows, "No expense found");
    }

    /** An uploaded file, by the url given in expense-detail (no credentials: the app loads it as an image). */
    private Res file(Req r) {
        JsonObject f = st.find("files", r.seg(1));
        if (f == null || !st.fileBytes.containsKey(s(f, "id"))) return Res.json(404, msg("File not found."));
        String type = s(f, "type");
        if (type.isEmpty()) type = URLConnection.guessContentTypeFromName(s(f, "name"));
        return new Res(200, type == null ? "application/octet-stream" : type, st.fileBytes.get(s(f, "id")));
    }

    // ---------------------------------------------------------------- attendance

    private JsonObject attendanceJson(JsonObject a) {
        return obj("id", s(a, "id"), "date", s(a, "date"), "user_id", s(a, "user_id"), "username", userName(s(a, "user_id")),
                "remarks", s(a, "remarks"), "type_id", s(a, "type"), "type", st.refName("attendance_types", s(a, "type")),
                "marked_on", s(a, "marked_on"), "latitude", s(a, "latitude"), "longitude", s(a, "longitude"));
    }

    /** Checks user, date and type of an attendance; one attendance per MR and day. */
    private void checkAttendance(Req r, String userId, String date, JsonObject self) {
        JsonObject mr = null;
        for (JsonObject u : mrs(r)) if (s(u, "id").equals(userId)) mr = u;
        String type = r.p("type");
        new Errors().need(!userId.isEmpty(), "user_id", "The agent name field is required.")
                .need(!userId.isEmpty(), "agent_name", "The agent name field is required.")
                .need(mr != null, "user_id", "The selected agent is invalid.")
                .need(mr != null, "agent_name", "The selected agent is invalid.")
                .need(!date.isEmpty(), "date", "The date field is required.")
                .need(Store.day(date) != null, "date", "The date is not a valid date.")
                .need(!type.isEmpty(), "type", "The type field is required.")
                .need(st.refItem("attendance_types", type) != null, "type", "The selected type is invalid.")
                .check();
        for (JsonObject a : st.rows("attendance")) {
            if (a != self && s(a, "user_id").equals(userId) && Store.day(date).equals(Store.day(s(a, "date")))) {
                String text = "Attendance is already marked for " + userName(userId) + " on " + dmy(Store.day(date)) + ".";
                new Errors().need(false, "date", text).check();
            }
        }
    }

    /** An admin marks for an MR (user_id, date); an MR marks his own for today (latitude, longitude). */
    private JsonObject markAttendance(Req r) {
        String userId = admin(r) ? r.p("user_id") : me(r);
        String date = admin(r) ? r.p("date") : dmy(LocalDate.now());
        if (!admin(r)) {
            new Errors().need(!r.p("type").isEmpty(), "type", "The type field is required.")
                    .need(st.refItem("attendance_types", r.p("type")) != null, "type", "The selected type is invalid.").check();
            for (JsonObject a : st.rows("attendance")) {
                if (s(a, "user_id").equals(userId) && s(a, "date").equals(date)) {
                    throw fail(409, "Your attendance is already marked for today.");
                }
            }
        } else {
            checkAttendance(r, userId, date, null);
        }
        st.rows("attendance").add(obj("id", st.nextId("attendance"), "company_id", company(r), "user_id", userId,
                "date", dmy(Store.day(date)), "type", r.p("type"), "remarks", r.p("remarks"),
                "latitude", r.p("latitude"), "longitude", r.p("longitude"), "marked_on", Store.stamp(), "marked_by", me(r)));
        return msg("Attendance marked successfully.");
    }

    private JsonObject editAttendance(Req r, String id) {
        needAdmin(r);
        JsonObject a = own(r, "attendance", id, "Attendance not found.");
        checkAttendance(r, r.p("user_id"), r.p("date"), a);
        commit(a, obj("user_id", r.p("user_id"), "date", dmy(Store.day(r.p("date"))), "type", r.p("type"), "remarks", r.p("remarks")));
        return msg("Attendance updated successfully.");
    }

    private JsonObject listAttendance(Req r, String page) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : visible(r, "attendance", true)) {
            if (userMatch(a, r.p("user")) && inRange(s(a, "date"), "", r.p("from_date"), r.p("to_date"))) rows.add(attendanceJson(a));
        }
        return page(page, rows, "No attendance found");
    }

    // ---------------------------------------------------------------- sample requests and allotments

    private int allotted(JsonObject request, String requestProductId) {
        int sum = 0;
        for (JsonObject a : st.rows("allotments")) {
            if (s(a, "request_id").equals(s(request, "id")) && s(a, "request_product_id").equals(requestProductId)) {
                sum += Integer.parseInt(s(a, "allotted_qty"));
            }
        }
        return sum;
    }

    /** Pending while nothing is allotted, Completed when every product got its quantity. */
    private String computedStatus(JsonObject request) {
        int any = 0, full = 0, n = 0;
        for (JsonElement e : request.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            int got = allotted(request, s(p, "request_product_id"));
            n++;
            if (got > 0) any++;
            if (got >= Integer.parseInt(s(p, "request_quantity"))) full++;
        }
        return any == 0 ? "Pending" : full == n ? "Completed" : "Partially Completed";
    }

    private JsonObject requestJson(JsonObject q, boolean detail) {
        JsonObject out = obj("id", s(q, "id"), "request_code", s(q, "request_code"), "date", s(q, "request_date"),
                "request_date", s(q, "request_date"), "status", s(q, "status"), "remarks", s(q, "remarks"),
                "user_id", s(q, "user_id"), "name", userName(s(q, "user_id")), "username", userName(s(q, "user_id")));
        if (detail) {
            JsonArray products = new JsonArray();
            for (JsonElement e : q.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                products.add(obj("product_id", s(p, "product_id"), "product_name", st.refName("products", s(p, "product_id")),
                        "request_quantity", s(p, "request_quantity"),
                        "allotted_quantity", allotted(q, s(p, "request_product_id")),
                        "request_product_id", s(p, "request_product_id")));
            }
            out.add("products", products);
        }
        return out;
    }

    /**
     * Creates (request null) or edits a sample request: product_id[] / request_quantity[] pairs with
     * request_product_id[] naming the stored row ("" = new), deleted_ids[] the removed rows, and remarks.
     */
    private JsonObject saveRequest(Req r, JsonObject request) {
        JsonObject q = request == null ? obj("products", new JsonArray()) : request.deepCopy();
        fill(r, q, "remarks");
        Map<String, JsonObject> old = new LinkedHashMap<>();
        for (JsonElement x : q.getAsJsonArray("products")) old.put(s(x.getAsJsonObject(), "request_product_id"), x.getAsJsonObject());
        List<String> gone = r.all("deleted_ids[]");
        for (String id : gone) old.remove(id);
        List<String> ids = r.all("product_id[]"), qty = r.all("request_quantity[]"), rowIds = r.all("request_product_id[]");
        Errors e = new Errors();
        JsonArray out = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).isEmpty()) continue;
            String n = i < qty.size() ? qty.get(i) : "";
            e.need(st.refItem("products", ids.get(i)) != null, "product_id", "The selected product is invalid.")
                    .need(positive(n), "request_quantity", "The request quantity must be at least 1.");
            JsonObject row = old.remove(i < rowIds.size() ? rowIds.get(i) : "");
            if (row == null) row = obj("request_product_id", st.nextId("request_products"));
            row.addProperty("product_id", ids.get(i));
            row.addProperty("request_quantity", n);
            out.add(row);
        }
        for (JsonObject rest : old.values()) out.add(rest);
        e.need(out.size() > 0, "product_id", "Please add at least one product.").check();
        q.add("products", out);
        if (request != null) {
            commit(request, q);
            st.rows("allotments").removeIf(a -> s(a, "request_id").equals(s(request, "id")) && gone.contains(s(a, "request_product_id")));
            request.addProperty("status", computedStatus(request));
            return msg("Request updated successfully.");
        }
        String id = st.nextId("requests");
        commit(q, obj("id", id, "company_id", company(r), "user_id", me(r), "request_code", String.format("REQ%04d", Integer.parseInt(id)),
                "request_date", dmy(LocalDate.now()), "status", "Pending", "created_at", Store.stamp()));
        st.rows("requests").add(q);
        return msg("Request sent successfully.");
    }

    private JsonObject listRequests(Req r, String page) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : visible(r, "requests", true)) {
            if (userMatch(q, r.p("user")) && inRange(s(q, "request_date"), "", r.p("from_date"), r.p("to_date"))
                    && (r.p("status").isEmpty() || s(q, "status").equalsIgnoreCase(r.p("status")))) rows.add(requestJson(q, false));
        }
        return page(page, rows, "No request found");
    }

    /** The status an admin chose: an id 1..3 of REQUEST_STATUS or its name; "" for none. */
    private static String chosenStatus(String choice) {
        for (int i = 1; i < REQUEST_STATUS.length; i++) {
            if (choice.equals(String.valueOf(i)) || choice.equalsIgnoreCase(REQUEST_STATUS[i])) return REQUEST_STATUS[i];
        }
        return "";
    }

    /** Admin issues products: allotted_qty[] paired with request_product_id[], and the chosen allotment_status. */
    private JsonObject allot(Req r) {
        needAdmin(r);
        new Errors().need(!r.p("request_id").isEmpty(), "request_id", "The request id field is required.").check();
        JsonObject q = own(r, "requests", r.p("request_id"), "Request not found.");
        List<String> qty = r.all("allotted_qty[]"), rowIds = r.all("request_product_id[]");
        String status = chosenStatus(r.p("allotment_status"));
        Errors e = new Errors();
        List<JsonObject> added = new ArrayList<>();
        for (int i = 0; i < qty.size(); i++) {
            String n = qty.get(i), rowId = i < rowIds.size() ? rowIds.get(i) : "";
            if (n.isEmpty() || n.matches("0+")) continue;
            JsonObject p = null;
            for (JsonElement x : q.getAsJsonArray("products")) {
                if (s(x.getAsJsonObject(), "request_product_id").equals(rowId)) p = x.getAsJsonObject();
            }
            e.need(p != null, "request_product_id", "The selected request product is invalid.")
                    .need(positive(n), "allotted_qty", "The allotted quantity must be a number.");
            if (p != null && positive(n)) {
                added.add(obj("id", "", "company_id", company(r), "request_id", s(q, "id"), "request_product_id", rowId,
                        "product_id", s(p, "product_id"), "allotted_qty", Integer.parseInt(n),
                        "allotted_date", dmy(LocalDate.now()), "allotted_by", me(r)));
            }
        }
        e.need(!added.isEmpty() || !status.isEmpty(), "allotted_qty", "Please allot at least one product.").check();
        for (JsonObject a : added) {
            a.addProperty("id", st.nextId("allotments"));
            st.rows("allotments").add(a);
        }
        q.addProperty("status", status.isEmpty() ? computedStatus(q) : status);
        return msg(added.isEmpty() ? "Request status updated successfully." : "Products allotted successfully.");
    }

    private JsonObject allotments(Req r, String requestId) {
        JsonObject q = own(r, "requests", requestId, "Request not found.");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : st.rows("allotments")) {
            if (s(a, "request_id").equals(s(q, "id"))) {
                rows.add(obj("id", s(a, "id"), "product_id", s(a, "product_id"), "product_name", st.refName("products", s(a, "product_id")),
                        "allotted_date", s(a, "allotted_date"), "allotted_qty", s(a, "allotted_qty"),
                        "request_product_id", s(a, "request_product_id")));
            }
        }
        return page("1", rows, "No allotted product found");
    }

    private JsonObject deleteAllotment(Req r, String id) {
        needAdmin(r);
        JsonObject a = own(r, "allotments", id, "Allotted product not found.");
        st.rows("allotments").remove(a);
        JsonObject q = st.find("requests", s(a, "request_id"));
        q.addProperty("status", computedStatus(q));
        return msg("Allotted product deleted successfully.");
    }

    // ---------------------------------------------------------------- notifications

    private void notifyAdmins(String company, String type, String typeId, String message) {
        LocalDateTime now = LocalDateTime.now();
        st.rows("notifications").add(obj("id", st.nextId("notifications"), "company_id", company, "type", type,
                "type_id", typeId, "message", message, "date", now.format(Store.DMY), "time", now.format(Store.TIME),
                "seen_by", new JsonArray()));
    }

    private boolean seen(JsonObject n, String userId) {
        return Store.list(n, "seen_by").contains(userId);
    }

    private int unseen(Req r) {
        int count = 0;
        for (JsonObject n : visible(r, "notifications", false)) if (!seen(n, me(r))) count++;
        return count;
    }

    /** The admins' notifications (an MR has none). */
    private JsonObject listNotifications(Req r, String page) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : admin(r) ? visible(r, "notifications", false) : new ArrayList<JsonObject>()) {
            rows.add(obj("id", s(n, "id"), "message", s(n, "message"), "type", s(n, "type"), "type_id", s(n, "type_id"),
                    "date", s(n, "date"), "time", s(n, "time"), "seen", seen(n, me(r)) ? "1" : "0"));
        }
        return page(page, rows, "No notification found");
    }

    private JsonObject seenNotifications(Req r, String userId) {
        JsonObject u = member(r, userId);
        for (JsonObject n : visible(r, "notifications", false)) {
            if (!seen(n, s(u, "id"))) n.getAsJsonArray("seen_by").add(s(u, "id"));
        }
        return msg("Notifications marked as seen.");
    }

    // ---------------------------------------------------------------- location tracking

    private JsonObject trackCreate(Req r) {
        new Errors().need(!r.p("latitude").isEmpty(), "latitude", "The latitude field is required.")
                .need(!r.p("longitude").isEmpty(), "longitude", "The longitude field is required.").check();
        String time = r.p("current_time");
        st.rows("locations").add(obj("id", st.nextId("locations"), "company_id", company(r), "user_id", me(r),
                "latitude", r.p("latitude"), "longitude", r.p("longitude"), "address", r.p("address"),
                "internet_access", r.p("internet_access"), "current_time", time.isEmpty() ? Store.stamp() : time,
                "phone_detail", r.p("phone_detail"), "server_time", Store.stamp(), "server_ms", System.currentTimeMillis()));
        return msg("Location saved successfully.");
    }

    /** Each MR with his last location: time = minutes since it arrived; out of range after 30 minutes. */
    private JsonObject trackList(Req r, String page) {
        needAdmin(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : mrs(r)) {
            if (!s(u, "status").equals("1")) continue;
            JsonObject last = null;
            for (JsonObject l : st.rows("locations")) if (s(l, "user_id").equals(s(u, "id"))) last = l;
            JsonObject row = obj("id", s(u, "id"), "user_id", s(u, "id"), "username", s(u, "name"), "name", s(u, "name"),
                    "status", last == null ? "0" : "1", "user_out_of_range", "0", "info_text", "No location received yet.");
            if (last != null) {
                long minutes = (System.currentTimeMillis() - Long.parseLong(s(last, "server_ms"))) / 60000;
                commit(row, obj("server_time", s(last, "server_time"), "location_time", s(last, "current_time"),
                        "time", minutes, "user_out_of_range", minutes > 30 ? "1" : "0",
                        "latitude", s(last, "latitude"), "longitude", s(last, "longitude"), "address", s(last, "address"),
                        "info_text", "Last location: " + s(last, "address") + " (" + s(last, "latitude") + ", "
                                + s(last, "longitude") + ")\nInternet: " + s(last, "internet_access")
                                + "\nPhone: " + s(last, "phone_detail")));
            }
            rows.add(row);
        }
        return page(page, rows, "No MR found");
    }

    /** The tracked locations of one MR, oldest first. */
    private JsonObject trackMr(Req r) {
        JsonObject u = member(r, r.p("user_id"));
        JsonArray out = new JsonArray();
        for (JsonObject l : st.rows("locations")) {
            if (s(l, "user_id").equals(s(u, "id"))) {
                out.add(obj("latitude", s(l, "latitude"), "longitude", s(l, "longitude"), "address", s(l, "address"),
                        "time", s(l, "current_time"), "server_time", s(l, "server_time"),
                        "internet_access", s(l, "internet_access")));
            }
        }
        if (out.size() == 0) throw fail(404, "No location found");
        return ok("Locations found.", out);
    }
}
