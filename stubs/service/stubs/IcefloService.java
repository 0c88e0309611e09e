// A replacement of the remote Iceflo service for runs and tests: it serves every call the app makes from stubs/service/iceflo-data.json, on 127.0.0.1 only.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;

/**
 * The Iceflo service, served from one data file (UPPER_CASE keys go to the app as they are,
 * lower-case keys are links resolved here). Routes, PORT being the bound port and POD a user's pod:
 * <pre>
 *   GET /servicelocation/redirect        text: http://127.0.0.1:PORT/mobile/secure
 *   GET /mobile/podLocation?username=U   {"status":"valid","url":"http://127.0.0.1:PORT/POD"} or {"status":"invalid","url":""}
 *   GET /POD/Index?phoneid=notoken       text "1" when the Basic credentials are those of a user of POD, else "0"
 *   /POD/secure/CALL                     401 unless the Basic credentials are those of a user of POD; then
 *     GET  GetSTPSForUser, GetUserDataDictionary, STPUpdatedInfo?stpid=, GetIssuesForSTP?stpid=,
 *          GetIssuesForTask?taskid=, GetIssuesForUser, two/GetTasksForUser, two/GetTasksForTEAM,
 *          two/GetTasksForSTP?stpid=&amp;state_code=, two/SingleTaskInfo?taskid=,
 *          TaskPredecessors?stpid=&amp;taskid=, TaskSuccessors?stpid=&amp;taskid=,
 *          GetAllComms, GetCommsForSTP?stpid=, GetCommsForTeam?teamid=        JSON arrays
 *     POST StartTask?stpid=&amp;taskid=&amp;task_state_code=&amp;stp_state_code=   text "1" (AV to AC) or "0"
 *     POST StopTask?... (same parameters)                                  text "1" (AC to CO) or "0"
 * </pre>
 * Out of service, every call answers 200 with {@link #OUT_OF_SERVICE_PAGE}. Changes live in memory
 * only; every {@link #start} reloads the file. Requests are handled one at a time on the server's
 * own thread, so the data needs no locking.
 */
public class IcefloService {

    public static final String DATA_FILE = "stubs/service/iceflo-data.json";

    /**
     * The page answered when out of service. String requests check response.contains("&lt;head&gt;").
     * JSON requests fail to parse it, and Volley's ParseError then reads "... JSONException: Value
     * &lt;!DOCTYPE of type java.lang.String cannot be converted to JSONArray", which contains the
     * "!DOCTYPE of" the screens look for; so the page starts with "&lt;!DOCTYPE html&gt;". It holds no
     * digit "1", because TaskActivity takes any StartTask/StopTask answer containing "1" as success.
     */
    public static final String OUT_OF_SERVICE_PAGE = "<!DOCTYPE html>\n<html lang=\"en\">\n"
            + "<head><title>Iceflo - out of service</title></head>\n"
            + "<body><h2>Iceflo is out of service</h2><p>The service is down for maintenance. Please try again later.</p></body>\n"
            + "</html>\n";

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    /** STP states in which the backout tasks are the ones that count (STPActivity says "Backout"). */
    private static final List<String> BACKOUT_STATES = Arrays.asList("BO", "BK", "BS", "CB");
    private static final List<String> PRE_IMPLEMENTATION = Arrays.asList("IN", "CN", "RV", "AP", "SC", "CT");
    /** DASHBOARD_TASKS orders, as STPActivity's legends name the counts for the STP's state. */
    private static final List<String> ABANDONED_ORDER = Arrays.asList("RV", "CT", "SU", "CO", "NA", "AB", "SK");
    private static final List<String> PRE_IMPLEMENTATION_ORDER = Arrays.asList("CN", "RV", "AP", "SC", "CT", "SK");
    private static final List<String> LIVE_ORDER = Arrays.asList("RV", "PE", "AV", "AC", "SU", "CO", "SK");
    /** Task lists come in this order of state (the app's "sort by priority" keeps it), then critical path, then sequence. */
    private static final List<String> PRIORITY =
            Arrays.asList("AC", "SU", "AV", "PE", "NA", "CT", "SC", "AP", "RV", "CN", "CO", "SK", "AB");
    private static final List<String> SEVERITIES = Arrays.asList("LS", "MS", "HS");
    private static final Map<String, String> TASK_STATE_NAMES = new HashMap<String, String>();
    static {
        String[] names = {"AB", "Abandoned", "CN", "Construction", "RV", "Review", "AP", "Approved",
                "SC", "Scheduled", "CT", "Committed", "PE", "Pending", "AV", "Available", "SU", "Suspended",
                "AC", "Active", "CO", "Complete", "NA", "Not Available", "SK", "Skipped"};
        for (int i = 0; i < names.length; i += 2) TASK_STATE_NAMES.put(names[i], names[i + 1]);
    }

    private final HttpServer server;
    private final String base;
    private volatile boolean outOfService;
    private final AtomicInteger calls = new AtomicInteger();
    private final AtomicInteger pending = new AtomicInteger();
    private final JSONObject data;
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> people = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> teams = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> stps = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> tasks = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> issues = new ArrayList<JSONObject>();
    private final Map<String, UnaryOperator<String>> edits = new ConcurrentHashMap<String, UnaryOperator<String>>();

    /** Loads {@link #DATA_FILE} (relative to the working directory) and serves it on 127.0.0.1:port; port 0 takes a free port. */
    public static IcefloService start(int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        try {
            return new IcefloService(new JSONObject(text), port);
        } catch (JSONException e) {
            throw new IOException("Cannot read " + DATA_FILE + ": " + e.getMessage(), e);
        }
    }

    private IcefloService(JSONObject data, int port) throws IOException, JSONException {
        this.data = data;
        index(data.getJSONArray("users"), "username", users);
        index(data.getJSONArray("people"), "id", people);
        index(data.getJSONArray("teams"), "TEAM_ID", teams);
        index(data.getJSONArray("stps"), "STP_ID", stps);
        index(data.getJSONArray("tasks"), "TASK_ID", tasks);
        JSONArray all = data.getJSONArray("issues");
        for (int i = 0; i < all.length(); i++) issues.add(all.getJSONObject(i));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getServiceLocationUrl() {
        return base + "/servicelocation/redirect";
    }

    /** While down, every call answers the HTML page {@link #OUT_OF_SERVICE_PAGE}. */
    public void setOutOfService(boolean down) {
        outOfService = down;
    }

    /** From now on the body that this call answers (the last part of its path, e.g. "GetAllComms") goes through edit first. */
    public void editReplies(String call, UnaryOperator<String> edit) {
        edits.put(call, edit);
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests have arrived so far (lets a caller wait until the app's calls are over). */
    public int getCallCount() {
        return calls.get();
    }

    /** How many requests have arrived and are not answered yet. */
    public int getPending() {
        return pending.get();
    }

    /** Starts the service on the port in args[0] (default 0), prints the service-location URL and waits; stdin takes down, up and quit. */
    public static void main(String[] args) throws Exception {
        IcefloService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(service.getServiceLocationUrl());
        System.out.println("Commands: down (out of service), up (back in service), quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("down") || line.equals("up")) {
                service.setOutOfService(line.equals("down"));
                System.out.println(line.equals("down") ? "out of service" : "in service");
            } else if (line.equals("quit")) {
                service.stop();
                return;
            }
        }
        Thread.currentThread().join(); // stdin closed: serve until the process is killed
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(JSONArray array) {
        return new Reply(200, JSON, array.toString());
    }

    private static Reply text(String body) {
        return new Reply(200, TEXT, body);
    }

    private void handle(HttpExchange ex) throws IOException {
        calls.incrementAndGet();
        pending.incrementAndGet();
        try {
            answer(ex);
        } finally {
            pending.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            InputStream body = ex.getRequestBody();
            while (body.read() >= 0) { } // no call reads a body
            reply = outOfService ? new Reply(200, HTML, OUT_OF_SERVICE_PAGE) : route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, TEXT, "Internal error: " + e);
        }
        UnaryOperator<String> edit = edits.get(ex.getRequestURI().getPath().replaceAll(".*/", ""));
        if (edit != null) reply = new Reply(reply.status, reply.type, edit.apply(reply.body));
        if (reply.status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"iceflo\"");
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache"); // Volley then keeps no copy
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange ex) throws JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        if (path.equals("/servicelocation/redirect")) return text(base + "/mobile/secure");
        if (path.equals("/mobile/podLocation")) {
            // Written by hand: org.json would send "http:\/\/...", and the app takes the URL from
            // between the quotes as it stands.
            JSONObject user = users.get(lower(q.get("username")));
            return new Reply(200, JSON, user == null ? "{\"status\":\"invalid\",\"url\":\"\"}"
                    : "{\"status\":\"valid\",\"url\":\"" + base + "/" + user.getString("pod") + "\"}");
        }
        String[] parts = path.substring(1).split("/", 3);
        if (parts.length == 2 && parts[1].equals("Index")) return text(signedIn(ex, parts[0]) == null ? "0" : "1");
        if (parts.length == 3 && parts[1].equals("secure")) {
            String user = signedIn(ex, parts[0]);
            if (user == null) return new Reply(401, TEXT, "Wrong username or password");
            boolean post = parts[2].equals("StartTask") || parts[2].equals("StopTask");
            if (!method.equals(post ? "POST" : "GET")) return new Reply(405, TEXT, "Use " + (post ? "POST" : "GET"));
            Reply reply = secure(user, parts[2], q);
            if (reply != null) return reply;
        }
        return new Reply(404, TEXT, "No such call: " + path);
    }

    /** The signed-in username when the Basic credentials are those of a user of this pod, else null. */
    private String signedIn(HttpExchange ex, String pod) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = credentials.indexOf(':');
        if (colon < 0) return null;
        String name = lower(credentials.substring(0, colon));
        JSONObject user = users.get(name);
        boolean ok = user != null && user.optString("password").equals(credentials.substring(colon + 1))
                && user.optString("pod").equals(pod);
        return ok ? name : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // skip a malformed parameter
            }
        }
        return q;
    }

    // ---------------------------------------------------------------- calls

    /** Answers one call under /secure for the signed-in user; null for an unknown call. */
    private Reply secure(String user, String call, Map<String, String> q) throws JSONException {
        JSONArray out = new JSONArray();
        switch (call) {
            case "GetSTPSForUser":
                for (JSONObject stp : stps.values()) if (listed(stp.optJSONArray("users"), user)) out.put(stpRow(stp));
                return json(out);
            case "GetUserDataDictionary": {
                JSONObject dictionary = data.optJSONObject("dataDictionary");
                JSONArray items = dictionary == null ? null : dictionary.optJSONArray(user);
                if (items == null && dictionary != null) items = dictionary.optJSONArray("default");
                return json(items == null ? out : items);
            }
            case "STPUpdatedInfo": {
                JSONObject stp = visibleStp(user, q.get("stpid"));
                if (stp != null) out.put(stpRow(stp));
                return json(out);
            }
            case "GetIssuesForSTP":
                if (visibleStp(user, q.get("stpid")) != null) addIssues(out, "STP_ID", q.get("stpid"));
                return json(out);
            case "GetIssuesForTask":
                if (visibleTask(user, q.get("taskid")) != null) addIssues(out, "TASK_ID", q.get("taskid"));
                return json(out);
            case "GetIssuesForUser":
                for (JSONObject issue : issues) {
                    if (user.equals(issue.optString("owner")) || user.equals(issue.optString("raisedBy"))
                            || user.equals(issue.optString("manager")) || user.equals(issue.optString("recovery"))) {
                        out.put(issueRow(issue));
                    }
                }
                return json(out);
            case "two/GetTasksForUser": {
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (JSONObject t : tasks.values()) if (user.equals(t.optString("owner"))) mine.add(t);
                return json(taskRows(mine));
            }
            case "two/GetTasksForTEAM": {
                String team = person(user).optString("team");
                List<JSONObject> ours = new ArrayList<JSONObject>();
                for (JSONObject t : tasks.values()) if (!team.isEmpty() && team.equals(t.optString("team"))) ours.add(t);
                return json(taskRows(ours));
            }
            case "two/GetTasksForSTP": // state_code only tells the screen's filter; every task of the STP is sent
                return json(visibleStp(user, q.get("stpid")) == null ? out : taskRows(tasksOf(q.get("stpid"))));
            case "two/SingleTaskInfo": {
                JSONObject t = visibleTask(user, q.get("taskid"));
                if (t != null) out.put(taskRow(t));
                return json(out);
            }
            case "TaskPredecessors":
            case "TaskSuccessors": {
                JSONObject t = visibleTask(user, q.get("taskid"));
                if (t == null || (q.containsKey("stpid") && !q.get("stpid").equals(t.optString("STP_ID")))) return json(out);
                return json(taskRows(call.equals("TaskPredecessors") ? predecessors(t) : successors(t.optString("TASK_ID"))));
            }
            case "StartTask":
                return text(changeState(user, q, "AV", "AC"));
            case "StopTask":
                return text(changeState(user, q, "AC", "CO"));
            case "GetAllComms":
                return json(contacts(allContacts(user), user));
            case "GetCommsForSTP": {
                JSONObject stp = visibleStp(user, q.get("stpid"));
                return json(stp == null ? out : contacts(stpContacts(stp), null));
            }
            case "GetCommsForTeam":
                return json(contacts(members(Collections.singleton(q.get("teamid"))), null));
            default:
                return null;
        }
    }

    /** StartTask and StopTask: moves the task from one state to the next; "1" when done, "0" otherwise. */
    private String changeState(String user, Map<String, String> q, String from, String to) throws JSONException {
        JSONObject t = visibleTask(user, q.get("taskid"));
        if (t == null || !from.equals(t.optString("TASK_STATE_CODE"))) return "0";
        if (q.containsKey("stpid") && !q.get("stpid").equals(t.optString("STP_ID"))) return "0";
        if (q.containsKey("task_state_code") && !q.get("task_state_code").equals(from)) return "0";
        t.put("TASK_STATE_CODE", to);
        if (to.equals("CO")) { // a pending successor becomes available once all its predecessors are done
            for (JSONObject next : successors(t.optString("TASK_ID"))) {
                boolean ready = next.optString("TASK_STATE_CODE").equals("PE");
                for (JSONObject before : predecessors(next)) ready &= done(before);
                if (ready) next.put("TASK_STATE_CODE", "AV");
            }
        }
        return "1";
    }

    // ---------------------------------------------------------------- rows

    /** An STP as GetSTPSForUser and STPUpdatedInfo send it. */
    private JSONObject stpRow(JSONObject stp) throws JSONException {
        JSONObject r = upper(stp);
        blankIfMissing(r, "SOE_NAME", "STATE_CODE", "STATE_NAME", "CLASS_CODE", "CLASS", "RAG_CODE",
                "BACKOUT_RAG_CODE", "DESCRIPTION", "GROUP_NAME", "PORTFOLIO", "PROGRAMME", "PROJECT", "DIFFERENCE",
                "START_TIME", "END_TIME", "BO_NOW_TEXT", "BOENDTIME");
        JSONObject imp = person(stp.optString("implementer"));
        r.put("IMP_FORENAME", imp.optString("FORENAME"));
        r.put("IMP_SURNAME", imp.optString("SURNAME"));
        r.put("EMAIL", imp.optString("EMAIL"));
        r.put("IMP_WORKPHONE", phone(imp, "WORKPHONE", "No Workphone added"));
        r.put("IMP_MOBILE", phone(imp, "MOBILE", "No Mobile"));
        String id = r.getString("STP_ID");
        String state = r.getString("STATE_CODE");
        r.put("STP_HAS_BACKOUT", hasBackout(id));

        // DASHBOARD_TASKS: the counted tasks (backout ones in a backout state, else implementation
        // ones) by state, in the order of the legends; PROGRESSBAR: percent of them Complete or Skipped.
        List<String> order = state.equals("AB") ? ABANDONED_ORDER
                : PRE_IMPLEMENTATION.contains(state) ? PRE_IMPLEMENTATION_ORDER : LIVE_ORDER;
        String type = BACKOUT_STATES.contains(state) ? "B" : "I";
        int[] byState = new int[order.size()];
        int counted = 0;
        int finished = 0;
        for (JSONObject t : tasksOf(id)) {
            if (!t.optString("TYPE_CODE").toUpperCase(Locale.ROOT).contains(type)) continue;
            counted++;
            if (done(t)) finished++;
            int at = order.indexOf(t.optString("TASK_STATE_CODE"));
            if (at >= 0) byState[at]++;
        }
        r.put("DASHBOARD_TASKS", join(byState));
        r.put("PROGRESSBAR", String.valueOf(counted == 0 ? 0 : finished * 100 / counted));

        // DASHBOARD_ISSUES: all low, medium, high; open low, medium, high; closed low, medium, high.
        int[] bySeverity = new int[9];
        for (JSONObject issue : issues) {
            int severity = SEVERITIES.indexOf(issue.optString("SAVERITY"));
            if (!id.equals(issue.optString("STP_ID")) || severity < 0) continue;
            bySeverity[severity]++;
            bySeverity[(open(issue) ? 3 : 6) + severity]++;
        }
        r.put("DASHBOARD_ISSUES", join(bySeverity));
        return r;
    }

    /** A task as every task list and SingleTaskInfo send it. */
    private JSONObject taskRow(JSONObject t) throws JSONException {
        JSONObject r = upper(t);
        blankIfMissing(r, "TASK_SEQ", "TITLE", "TYPE_CODE", "PLANNED_START_TIME", "PLANNED_END_TIME",
                "PLANNED_DURATION", "PHASE", "DESCRIPTION", "TECHNICAL_DETAIL");
        if (!r.has("ELAPSED_TIME")) r.put("ELAPSED_TIME", "00:00");
        boolean late = "Y".equals(r.optString("LATENESS"));
        boolean critical = "Y".equals(r.optString("CRIT_PATH"));
        r.put("LATENESS", late ? "Y" : "N");
        r.put("CRIT_PATH", critical ? "Y" : "N");
        if (!r.has("RAG_CODE")) r.put("RAG_CODE", late && critical ? "R" : late ? "A" : "G");
        String id = r.getString("TASK_ID");
        String state = r.getString("TASK_STATE_CODE");
        JSONObject stp = stps.containsKey(t.optString("STP_ID")) ? stps.get(t.optString("STP_ID")) : new JSONObject();
        r.put("SOE_NAME", stp.optString("SOE_NAME"));
        r.put("SOE_STATE_CODE", stp.optString("STATE_CODE"));
        r.put("STATE_NAME", stp.optString("STATE_NAME"));
        r.put("STP_HAS_BACKOUT", hasBackout(t.optString("STP_ID")));
        r.put("BACKOUT_RAG_CODE", stp.optString("BACKOUT_RAG_CODE", "G"));
        r.put("TASK_STATE_NAME", TASK_STATE_NAMES.containsKey(state) ? TASK_STATE_NAMES.get(state) : state);
        r.put("SUSPEND", state.equals("SU") ? "Y" : "N");
        r.put("PREDECCESSORCHAR", predecessors(t).isEmpty() ? "N" : "Y");
        r.put("SUCCESSORCHAR", successors(id).isEmpty() ? "N" : "Y");
        r.put("STARTCHAR", state.equals("AV") ? "Y" : "N"); // Activate: StartTask takes it to AC
        r.put("STOPCHAR", state.equals("AC") ? "Y" : "N");  // Complete: StopTask takes it to CO
        JSONObject team = teams.get(t.optString("team"));
        r.put("TEAMID", team == null ? "0" : team.optString("TEAM_ID")); // "0": no team, as TaskActivity reads it
        r.put("TEAM_NAME", team == null ? "0" : team.optString("TEAM_NAME"));
        JSONObject owner = person(t.optString("owner"));
        r.put("OWNER_ID", t.optString("owner"));
        r.put("OWNER_NAME", name(owner));
        int[] open = new int[3];
        for (JSONObject issue : issues) {
            int severity = SEVERITIES.indexOf(issue.optString("SAVERITY"));
            if (id.equals(issue.optString("TASK_ID")) && open(issue) && severity >= 0) open[severity]++;
        }
        r.put("LOW_ISSUE_COUNT", String.valueOf(open[0]));
        r.put("MED_ISSUE_COUNT", String.valueOf(open[1]));
        r.put("HIGH_ISSUE_COUNT", String.valueOf(open[2]));
        return r;
    }

    /** An issue as the issue lists send it: IR = raised by, IO = owner, INCIDENT = manager, RECOVERY = recovery manager. */
    private JSONObject issueRow(JSONObject issue) throws JSONException {
        JSONObject r = upper(issue);
        blankIfMissing(r, "TITLE", "DESCRIPTION", "RAISED_AT", "RESOLUTION", "IMPACT_ASSESMENT",
                "RECOMMENDED_ACTION", "INC_CODE", "INC_ACTION_CODE", "SAVERITY", "INCIDENT_STATE_CODE");
        if (!r.has("TASK_ID") || r.optString("TASK_ID").isEmpty()) r.put("TASK_ID", "N/A");
        boolean system = "Y".equals(r.optString("SYSTEM_RAISED"));
        r.put("SYSTEM_RAISED", system ? "Y" : "N");
        JSONObject stp = stps.get(issue.optString("STP_ID"));
        r.put("SOE_NAME", stp == null ? "" : stp.optString("SOE_NAME"));
        JSONObject raiser = person(issue.optString("raisedBy"));
        if (system && !issue.has("raisedBy")) raiser = new JSONObject().put("FORENAME", "System").put("SURNAME", "");
        JSONObject owner = person(issue.optString("owner"));
        contact(r, raiser, "IR_FIRST_NAME", "IR_SECOND_NAME", "IR_EMAIL", "IR_WORKPHONE");
        contact(r, owner, "IO_FIRST_NAME", "IO_SECOND_NAME", "IO_EMAIL", "IO_WORKPHONE");
        contact(r, person(issue.optString("manager")), "INCIDENT_FORENAME", "INCIDENT_SURNAME", "INCIDENT_EMAIL", "INCIDENT_WORKPHONE");
        contact(r, person(issue.optString("recovery")), "RECOVERY_FORENAME", "RECOVERY_SURNAME", "RECOVERY_EMAIL", "RECOVERY_WORKPHONE");
        JSONObject team = teams.get(owner.optString("team"));
        r.put("OWNING_TEAM", team == null ? "" : team.optString("TEAM_NAME"));
        r.put("RAISED_BY_ID", issue.optString("raisedBy"));
        r.put("HR_RAISED_BY", name(raiser));
        r.put("OWNER_ID", issue.optString("owner"));
        r.put("HR_OWNER", name(owner));
        r.put("INCIDENT_MGR_ID", issue.optString("manager"));
        return r;
    }

    private static void contact(JSONObject r, JSONObject p, String first, String second, String email, String phone)
            throws JSONException {
        r.put(first, p.optString("FORENAME"));
        r.put(second, p.optString("SURNAME"));
        r.put(email, p.optString("EMAIL"));
        r.put(phone, phone(p, "WORKPHONE", "No Mobile")); // the placeholder IssueActivity checks for
    }

    /** People as the contact screens read them (SURNAME, TEAM_NAME, FORENAME, ROLE_NAME, EMAIL, MOBILE), by name. */
    private JSONArray contacts(Set<String> ids, String leaveOut) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (String id : ids) {
            JSONObject p = people.get(id);
            if (p == null || id.equals(leaveOut)) continue;
            JSONObject r = upper(p);
            JSONObject team = teams.get(p.optString("team"));
            r.put("PERSON_ID", id);
            r.put("TEAM_ID", team == null ? "0" : team.optString("TEAM_ID"));
            r.put("TEAM_NAME", team == null ? "" : team.optString("TEAM_NAME"));
            r.put("ROLE_NAME", p.optString("ROLE_NAME"));
            r.put("EMAIL", p.optString("EMAIL"));
            r.put("MOBILE", phone(p, "MOBILE", "No Mobile"));
            rows.add(r);
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = a.optString("SURNAME").compareToIgnoreCase(b.optString("SURNAME"));
                return c != 0 ? c : a.optString("FORENAME").compareToIgnoreCase(b.optString("FORENAME"));
            }
        });
        return new JSONArray(rows);
    }

    /** GetAllComms: the contacts of the user's STPs and the user's own team. */
    private Set<String> allContacts(String user) {
        Set<String> ids = new LinkedHashSet<String>();
        for (JSONObject stp : stps.values()) if (listed(stp.optJSONArray("users"), user)) ids.addAll(stpContacts(stp));
        ids.addAll(members(Collections.singleton(person(user).optString("team"))));
        return ids;
    }

    /** GetCommsForSTP: the implementation manager, the task owners and the members of the teams owning tasks. */
    private Set<String> stpContacts(JSONObject stp) {
        Set<String> ids = new LinkedHashSet<String>();
        Set<String> teamIds = new LinkedHashSet<String>();
        ids.add(stp.optString("implementer"));
        for (JSONObject t : tasksOf(stp.optString("STP_ID"))) {
            ids.add(t.optString("owner"));
            teamIds.add(t.optString("team"));
        }
        ids.addAll(members(teamIds));
        return ids;
    }

    /** The people in those teams. */
    private Set<String> members(Set<String> teamIds) {
        Set<String> ids = new LinkedHashSet<String>();
        for (JSONObject p : people.values()) if (teamIds.contains(p.optString("team"))) ids.add(p.optString("id"));
        return ids;
    }

    private void addIssues(JSONArray out, String key, String value) throws JSONException {
        for (JSONObject issue : issues) if (issue.optString(key).equals(value)) out.put(issueRow(issue));
    }

    private JSONArray taskRows(List<JSONObject> list) throws JSONException {
        List<JSONObject> sorted = new ArrayList<JSONObject>(list);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = rank(a) - rank(b);
                if (c == 0) c = Boolean.compare(!"Y".equals(a.optString("CRIT_PATH")), !"Y".equals(b.optString("CRIT_PATH")));
                if (c == 0) c = compareSeq(a.optString("TASK_SEQ"), b.optString("TASK_SEQ"));
                return c != 0 ? c : a.optString("TASK_ID").compareTo(b.optString("TASK_ID"));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject t : sorted) out.put(taskRow(t));
        return out;
    }

    // ---------------------------------------------------------------- data helpers

    private static void index(JSONArray array, String key, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < array.length(); i++) into.put(array.getJSONObject(i).getString(key), array.getJSONObject(i));
    }

    /** A copy of the record's UPPER_CASE keys, as strings; lower-case keys are links. */
    private static JSONObject upper(JSONObject record) throws JSONException {
        JSONObject r = new JSONObject();
        for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equals(key.toUpperCase(Locale.ROOT)) && !key.startsWith("_")) r.put(key, record.optString(key));
        }
        return r;
    }

    private static void blankIfMissing(JSONObject r, String... keys) throws JSONException {
        for (String key : keys) if (!r.has(key)) r.put(key, "");
    }

    private JSONObject person(String id) {
        JSONObject p = id == null ? null : people.get(id);
        return p == null ? new JSONObject() : p;
    }

    private static String name(JSONObject p) {
        return (p.optString("FORENAME") + " " + p.optString("SURNAME")).trim();
    }

    private static String phone(JSONObject p, String key, String placeholder) {
        String number = p.optString(key);
        return number.isEmpty() ? placeholder : number;
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean listed(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) if (value.equals(array.optString(i))) return true;
        return false;
    }

    private static boolean open(JSONObject issue) {
        return "OI".equals(issue.optString("INCIDENT_STATE_CODE"));
    }

    private static boolean done(JSONObject task) {
        String state = task.optString("TASK_STATE_CODE");
        return state.equals("CO") || state.equals("SK");
    }

    private List<JSONObject> tasksOf(String stpId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject t : tasks.values()) if (t.optString("STP_ID").equals(stpId)) list.add(t);
        return list;
    }

    private String hasBackout(String stpId) {
        for (JSONObject t : tasksOf(stpId)) if (t.optString("TYPE_CODE").toUpperCase(Locale.ROOT).contains("B")) return "Y";
        return "N";
    }

    private List<JSONObject> predecessors(JSONObject task) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray after = task.optJSONArray("after");
        for (int i = 0; after != null && i < after.length(); i++) {
            if (tasks.containsKey(after.optString(i))) list.add(tasks.get(after.optString(i)));
        }
        return list;
    }

    private List<JSONObject> successors(String taskId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject t : tasks.values()) if (listed(t.optJSONArray("after"), taskId)) list.add(t);
        return list;
    }

    /** An STP the user may read: one of the user's STPs, or one with a task of the user or the user's team. */
    private JSONObject visibleStp(String user, String stpId) {
        JSONObject stp = stpId == null ? null : stps.get(stpId);
        if (stp == null) return null;
        if (listed(stp.optJSONArray("users"), user)) return stp;
        String team = person(user).optString("team");
        for (JSONObject t : tasksOf(stpId)) {
            if (user.equals(t.optString("owner")) || (!team.isEmpty() && team.equals(t.optString("team")))) return stp;
        }
        return null;
    }

    private JSONObject visibleTask(String user, String taskId) {
        JSONObject t = taskId == null ? null : tasks.get(taskId);
        return t != null && visibleStp(user, t.optString("STP_ID")) != null ? t : null;
    }

    private static int rank(JSONObject task) {
        int at = PRIORITY.indexOf(task.optString("TASK_STATE_CODE"));
        return at < 0 ? PRIORITY.size() : at;
    }

    /** Compares sequences part by part as numbers, so 3.2 comes before 3.10. */
    private static int compareSeq(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? number(x[i]) : -1;
            long v = i < y.length ? number(y[i]) : -1;
            if (u != v) return u < v ? -1 : 1;
        }
        return 0;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    private static String join(int[] counts) {
        StringBuilder s = new StringBuilder();
        for (int c : counts) s.append(s.length() == 0 ? "" : ",").append(c);
        return s.toString();
    }
}
