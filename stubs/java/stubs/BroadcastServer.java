/*
 * A stand-in for the IP broadcast server, not the real one: it answers only the calls that the app's
 * RequestServer makes, the push socket /conn and the microphone socket /pcm, on one port, from the
 * made-up data in stubs/data.json and its own state. It commands no terminals; it prints a line for
 * each change it makes. Each line typed on its console is sent as it is to every open /conn socket.
 *
 * Start: mvn -B -q test-compile exec:java [-Dexec.args=PORT]   (127.0.0.1:8090 by default)
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.javalin.Javalin;
import io.javalin.http.Context;
import io.javalin.websocket.WsContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BroadcastServer {

    static class User { String id, userName, password; }
    static class Partition { String text, value; }
    static class Terminal { String id, uId, name, partitionId, ip, childPartitions; int volume; boolean online; }
    static class Program { String id, parentId, fileName, extend_PlayTotalTime; boolean isDir; }
    static class Record { String id, name, text, fullName, extend_PlayTotalTime; }
    static class Data { String productName; List<User> users; List<Partition> partitions; List<Terminal> terminals; List<Program> programs; List<Record> tts; }

    public static class Task {
        public int id, type, playOrder, current;
        public boolean paused;
        public String userId;
        public List<String> terminalIds, files, recordIds;
    }

    static class Refusal extends RuntimeException {
        final int errno;
        Refusal(int errno, String msg) { super(msg); this.errno = errno; }
    }

    interface Handler { Object handle(Context ctx, String userId); }

    private static final String[] ORDERS = {"顺序播放", "随机播放", "循环播放"};
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Data data;
    private final Map<String, String> sessions = new LinkedHashMap<>();      // access_token -> user id
    public final Map<String, WsContext> connSockets = new LinkedHashMap<>(); // access_token -> /conn
    public final Map<Integer, Task> tasks = new LinkedHashMap<>();
    public final Map<Integer, Long> pcmBytes = new LinkedHashMap<>();
    public final List<String> log = new ArrayList<>();
    public int heartbeats = 0;
    private int nextTaskId = 1;
    private Javalin app;

    public BroadcastServer(String dataFile) throws Exception {
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), Data.class);
    }

    public static void main(String[] args) throws Exception {
        BroadcastServer server = new BroadcastServer("stubs/data.json");
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stand-in broadcast server on http://127.0.0.1:" + server.port() + " ; type a line to push it to /conn");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                server.push(line);
            }
        }
    }

    public void start(int port) {
        app = Javalin.create(config -> config.showJavalinBanner = false);
        route("/AuthBefore/Login_App", false, (ctx, u) -> login(ctx.formParam("username"), ctx.formParam("password")));
        route("/AuthBefore/Login_App_Scan", false, (ctx, u) -> openSession(find(data.users, x -> x.id.equals(ctx.formParam("uid")), "用户不存在")));
        route("/AuthBefore/GetProductName", false, (ctx, u) -> data.productName);
        route("/Home/GetAllPartition", true, (ctx, u) -> data.partitions);
        route("/App/GetDataList_RunStatus", true, (ctx, u) -> runStatus(param(ctx, "partitionId")));
        route("/RunStatus/AdjustVolume", true, (ctx, u) -> adjustVolume(terminals(ctx, "terminalIds"), Integer.parseInt(ctx.formParam("volumeAdded"))));
        route("/RunStatus/ResetTerminal", true, (ctx, u) -> log("restarted " + names(terminals(ctx, "terminalIds"))));
        route("/RunStatus/MonitorTerminal", true, (ctx, u) -> monitor(terminals(ctx, "terminalId")));
        route("/Task/StopByTerminals", true, (ctx, u) -> stopByTerminals(terminals(ctx, "terminalIds")));
        route("/Task/Start_Program", true, (ctx, u) -> startTask(u, ctx, "programIds"));
        route("/Task/Start_RealTimeBroadcast", true, (ctx, u) -> startTask(u, ctx, null));
        route("/Task/Start", true, (ctx, u) -> startTask(u, ctx, "recordIds"));
        route("/Task/Stop", true, (ctx, u) -> stopTask(u, Integer.parseInt(ctx.formParam("taskId")), Integer.parseInt(ctx.formParam("taskType")), param(ctx, "recordIds")));
        route("/Task/Pause", true, (ctx, u) -> pause(task(ctx), true));
        route("/Task/Continue", true, (ctx, u) -> pause(task(ctx), false));
        route("/Task/PreviousTrack", true, (ctx, u) -> moveTrack(task(ctx), -1));
        route("/Task/NextTrack", true, (ctx, u) -> moveTrack(task(ctx), 1));
        route("/App/GetDataList_ProgramFile", true, (ctx, u) -> programFiles(param(ctx, "parentId")));
        route("/ProgramManagement/GetParentId", true, (ctx, u) -> dirId(ctx).isEmpty() ? "" : folder(dirId(ctx)).parentId);
        route("/ProgramManagement/GetPath", true, (ctx, u) -> path(dirId(ctx)));
        route("/App/GetDataList_TTS", true, (ctx, u) -> data.tts);
        route("/App/GetInfo_TTS", true, (ctx, u) -> record(param(ctx, "id")));
        route("/App/DoActionByRemoteKey", true, (ctx, u) -> remoteKey(Integer.parseInt(ctx.formParam("remoteKey"))));
        route("/App/GetChildPartition", true, (ctx, u) -> childPartitions(childTerminal(ctx)));
        route("/App/OpenChildPartition", true, (ctx, u) -> setChildPartitions(childTerminal(ctx), "11111111"));
        route("/App/CloseChildPartition", true, (ctx, u) -> setChildPartitions(childTerminal(ctx), "00000000"));
        route("/App/ToggleChildPartition", true, (ctx, u) -> toggleChildPartition(childTerminal(ctx), Integer.parseInt(ctx.formParam("index"))));
        route("/App/LoginWeb", true, (ctx, u) -> loginWeb(u, param(ctx, "uid")));
        app.ws("/conn", ws -> {
            ws.onConnect(ctx -> {
                synchronized (this) {
                    String token = ctx.queryParam("token");
                    if (!sessions.containsKey(token)) {
                        ctx.closeSession(1008, "invalid session");
                        return;
                    }
                    connSockets.put(token, ctx);
                }
            });
            ws.onMessage(ctx -> {
                synchronized (this) {
                    heartbeats++;
                }
                ctx.send("socketConnReply");
            });
            ws.onClose(ctx -> {
                synchronized (this) {
                    connSockets.values().remove(ctx);
                }
            });
        });
        app.ws("/pcm", ws -> {
            ws.onConnect(ctx -> {
                synchronized (this) {
                    Task task = tasks.get(Integer.valueOf(ctx.queryParam("taskId")));
                    if (!sessions.containsKey(ctx.queryParam("token")) || task == null || task.type != 3) {
                        ctx.closeSession(1008, "no such real-time task");
                        return;
                    }
                    pcmBytes.put(task.id, 0L);
                }
            });
            ws.onBinaryMessage(ctx -> {
                synchronized (this) {
                    pcmBytes.merge(Integer.valueOf(ctx.queryParam("taskId")), (long) ctx.length(), Long::sum);
                }
            });
            ws.onClose(ctx -> {
                synchronized (this) {
                    Integer taskId = Integer.valueOf(ctx.queryParam("taskId"));
                    if (pcmBytes.containsKey(taskId)) {
                        log("task " + taskId + ": " + pcmBytes.get(taskId) + " bytes of PCM received");
                    }
                }
            });
        });
        app.start("127.0.0.1", port);
    }

    public int port() {
        return app.port();
    }

    public void stop() {
        app.stop();
    }

    /**
     * Sends a line as it is to every open /conn socket, as the console does.
     */
    public synchronized Object push(String line) {
        connSockets.values().forEach(ws -> ws.send(line));
        return log("pushed to " + connSockets.size() + " socket(s): " + line);
    }

    private void route(String path, boolean needsSession, Handler handler) {
        app.post(path, ctx -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            synchronized (this) {
                try {
                    String userId = sessions.get(ctx.formParam("token"));
                    if (needsSession && userId == null) {
                        throw new Refusal(3, "登录已失效，请重新登录");
                    }
                    Object result = handler.handle(ctx, userId);
                    reply.put("errno", 0);
                    reply.put("errmsg", "");
                    reply.put("result", result);
                } catch (Refusal e) {
                    reply.put("errno", e.errno);
                    reply.put("errmsg", e.getMessage());
                } catch (RuntimeException e) {
                    reply.put("errno", 2);
                    reply.put("errmsg", "参数错误：" + e);
                }
            }
            ctx.contentType("application/json; charset=utf-8").result(gson.toJson(reply));
        });
    }

    private Object log(String line) {
        System.out.println("[stand-in] " + line);
        log.add(line);
        return null;
    }

    private static String param(Context ctx, String name) {
        String value = ctx.formParam(name);
        return value == null ? "" : value.trim();
    }

    private static <T> T find(List<T> list, java.util.function.Predicate<T> test, String refusal) {
        return list.stream().filter(test).findFirst().orElseThrow(() -> new Refusal(1, refusal));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    //region sessions
    private Object login(String userName, String password) {
        User user = find(data.users, x -> x.userName.equals(userName), "用户名或密码错误");
        try {
            if (!md5(md5(user.password)).equals(password)) {
                throw new Refusal(1, "用户名或密码错误");
            }
        } catch (Refusal e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return openSession(user);
    }

    /**
     * A new session of a user ends each earlier one whose /conn socket is open, telling it so (8).
     */
    private Object openSession(User user) {
        for (String token : new ArrayList<>(connSockets.keySet())) {
            if (user.id.equals(sessions.get(token))) {
                connSockets.remove(token).send("{\"dataType\":8}");
                sessions.remove(token);
                log("user " + user.userName + " kicked out of an earlier session");
            }
        }
        String token = String.format("%032x", new BigInteger(128, random));
        sessions.put(token, user.id);
        log("user " + user.userName + " logged in");
        Map<String, String> result = new LinkedHashMap<>();
        result.put("access_token", token);
        result.put("id", user.id);
        return result;
    }

    private Object loginWeb(String userId, String uid) {
        if (uid.isEmpty()) {
            throw new Refusal(1, "二维码无效");
        }
        return log("web page " + uid + " signed in as " + find(data.users, x -> x.id.equals(userId), "").userName);
    }
    //endregion

    //region terminals
    private List<Terminal> terminals(Context ctx, String name) {
        List<Terminal> list = new ArrayList<>();
        for (String id : param(ctx, name).split(",")) {
            list.add(find(data.terminals, x -> x.id.equals(id), "终端不存在：" + id));
        }
        return list;
    }

    private static String names(List<Terminal> list) {
        List<String> names = new ArrayList<>();
        list.forEach(t -> names.add(t.name));
        return String.join(",", names);
    }

    private Object runStatus(String partitionId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Terminal t : data.terminals) {
            if (!partitionId.isEmpty() && !partitionId.equals(t.partitionId)) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", t.id);
            row.put("uId", t.uId);
            row.put("name", t.name);
            row.put("volume", t.volume);
            List<Task> running = new ArrayList<>();
            tasks.values().stream().filter(task -> task.terminalIds.contains(t.id)).forEach(running::add);
            row.put("taskQty", running.size());
            row.put("taskType", running.isEmpty() ? "" : typeName(running.get(running.size() - 1).type));
            row.put("taskAudioSource", running.isEmpty() ? "" : source(running.get(running.size() - 1)));
            row.put("extend_status", t.online ? "在线" : "离线");
            row.put("extend_IP", t.ip);
            row.put("isEnabledChildPartition", t.childPartitions != null);
            rows.add(row);
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("totalCount", rows.size());
        page.put("page", 1);
        page.put("pageSize", rows.size());
        page.put("data", rows);
        return page;
    }

    private Object adjustVolume(List<Terminal> list, int added) {
        for (Terminal t : list) {
            t.volume = Math.max(0, Math.min(16, t.volume + added));
            log("volume of " + t.name + " set to " + t.volume);
        }
        return null;
    }

    private Object monitor(List<Terminal> list) {
        if (!list.get(0).online) {
            throw new Refusal(1, "终端不在线：" + list.get(0).name);
        }
        return log("monitoring " + list.get(0).name);
    }

    private Object remoteKey(int key) {
        if (!(key >= 1 && key <= 20) && key != 30 && key != 31 && key != 32) {
            throw new Refusal(1, "无效的按键：" + key);
        }
        return log("remote key " + key + " taken");
    }

    private Terminal childTerminal(Context ctx) {
        Terminal t = terminals(ctx, "terminalId").get(0);
        if (t.childPartitions == null) {
            throw new Refusal(1, "终端未分配子分区：" + t.name);
        }
        return t;
    }

    private Object childPartitions(Terminal t) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("status", t.childPartitions.charAt(i) == '1');
            item.put("text", "子分区" + (i + 1));
            list.add(item);
        }
        return list;
    }

    private Object toggleChildPartition(Terminal t, int index) {
        if (index < 0 || index > 7) {
            throw new Refusal(1, "子分区序号错误：" + index);
        }
        char[] status = t.childPartitions.toCharArray();
        status[index] = status[index] == '1' ? '0' : '1';
        return setChildPartitions(t, new String(status));
    }

    /**
     * Sets the eight switches and pushes the terminal's change (13) to every /conn socket.
     */
    private Object setChildPartitions(Terminal t, String status) {
        t.childPartitions = status;
        log("child partitions of " + t.name + " set to " + status);
        JsonObject change = new JsonObject();
        change.addProperty("id", t.id);
        change.addProperty("uId", t.uId);
        change.addProperty("volume", t.volume);
        change.addProperty("extend_status", t.online ? "在线" : "离线");
        change.addProperty("extend_ChildPartitionStatus", status);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("errno", 0);
        envelope.addProperty("errmsg", "");
        envelope.add("result", change);
        JsonObject msg = new JsonObject();
        msg.addProperty("dataType", 13);
        msg.add("data", envelope);
        return push(msg.toString());
    }
    //endregion

    //region tasks
    private static String typeName(int type) {
        switch (type) {
            case 3: return "实时广播";
            case 11: return "文字转语音";
            case 13: return "节目点播";
            default: return "任务" + type;
        }
    }

    private static String source(Task task) {
        return task.type == 3 ? "手机麦克风" : task.files.get(task.current);
    }

    private Object startTask(String userId, Context ctx, String sourceName) {
        Task task = new Task();
        task.userId = userId;
        task.terminalIds = new ArrayList<>();
        terminals(ctx, "terminalIds").forEach(t -> task.terminalIds.add(t.id));
        task.files = new ArrayList<>();
        task.recordIds = new ArrayList<>();
        if (sourceName == null) {
            task.type = 3;
        } else {
            task.type = Integer.parseInt(ctx.formParam("taskType"));
            task.playOrder = Integer.parseInt(ctx.formParam("playOrder"));
            for (String id : param(ctx, sourceName).split(",")) {
                if (sourceName.equals("recordIds")) {
                    task.files.add(record(id).name);
                    task.recordIds.add(id);
                } else if (!find(data.programs, x -> x.id.equals(id), "文件不存在：" + id).isDir) {
                    task.files.add(find(data.programs, x -> x.id.equals(id), "").fileName);
                }
            }
            if (task.files.isEmpty()) {
                throw new Refusal(1, "请选择文件");
            }
        }
        task.id = nextTaskId++;
        tasks.put(task.id, task);
        log("task " + task.id + " started: " + typeName(task.type) + " " + task.files + " on " + task.terminalIds
                + (task.type == 3 ? "" : ", " + ORDERS[task.playOrder]));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("taskId", task.id);
        return result;
    }

    private Task task(Context ctx) {
        Task task = tasks.get(Integer.parseInt(ctx.formParam("taskId")));
        if (task == null) {
            throw new Refusal(1, "任务不存在：" + ctx.formParam("taskId"));
        }
        return task;
    }

    /**
     * Ends that task, or with taskId -1 the caller's tasks of that type (and of those records).
     */
    private Object stopTask(String userId, int taskId, int taskType, String recordIds) {
        if (taskId != -1) {
            if (tasks.remove(taskId) == null) {
                throw new Refusal(1, "任务不存在：" + taskId);
            }
            return log("task " + taskId + " stopped");
        }
        List<String> records = Arrays.asList(recordIds.split(","));
        tasks.values().removeIf(task -> {
            boolean match = task.userId.equals(userId) && task.type == taskType
                    && (recordIds.isEmpty() || task.recordIds.stream().anyMatch(records::contains));
            if (match) {
                log("task " + task.id + " stopped");
            }
            return match;
        });
        return null;
    }

    private Object stopByTerminals(List<Terminal> list) {
        List<String> ids = new ArrayList<>();
        list.forEach(t -> ids.add(t.id));
        int before = tasks.size();
        tasks.values().removeIf(task -> task.terminalIds.stream().anyMatch(ids::contains));
        return log("tasks on " + ids + " stopped: " + (before - tasks.size()));
    }

    private Object pause(Task task, boolean paused) {
        task.paused = paused;
        return log("task " + task.id + (paused ? " paused" : " continued"));
    }

    private Object moveTrack(Task task, int step) {
        task.current = Math.floorMod(task.current + step, task.files.size());
        return log("task " + task.id + " now plays " + task.files.get(task.current));
    }
    //endregion

    //region program files and text to speech
    private String dirId(Context ctx) {
        return param(ctx, "dirId");
    }

    private Program folder(String id) {
        return find(data.programs, x -> x.id.equals(id) && x.isDir, "文件夹不存在：" + id);
    }

    private String path(String dirId) {
        String path = "";
        for (String id = dirId; !id.isEmpty(); id = folder(id).parentId) {
            path = "/" + folder(id).fileName + path;
        }
        return path.isEmpty() ? "/" : path;
    }

    private Object programFiles(String parentId) {
        if (!parentId.isEmpty()) {
            folder(parentId);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Program p : data.programs) {
            if (p.parentId.equals(parentId)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", p.id);
                row.put("fileName", p.fileName);
                row.put("fullName", (parentId.isEmpty() ? "" : path(parentId)) + "/" + p.fileName);
                row.put("fileType", p.isDir ? "0" : "1");
                row.put("isDir", p.isDir);
                row.put("extend_PlayTotalTime", p.extend_PlayTotalTime);
                rows.add(row);
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("page", 1);
        page.put("pageSize", rows.size());
        page.put("totalCount", rows.size());
        page.put("data", rows);
        return page;
    }

    private Record record(String id) {
        return find(data.tts, x -> x.id.equals(id), "记录不存在：" + id);
    }
    //endregion
}
