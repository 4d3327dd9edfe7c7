// Stand-in for the SmartFoxServer 2X Java client (sfs2x.client.SmartFox) with one small in-memory chat server shared by the process's clients.
package sfs2x.client;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.managers.SFSBuddyManager;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.PublicMessageRequest;
import sfs2x.client.util.LagMonitor;

public class SmartFox {
    private static final String TAG = "SmartFox";
    // The server: its connected clients (also its lock) and rooms by name. A room's variable "messages" holds its
    // messages, one a line, and "notifications" the last one. Each client dispatches its events on its own thread.
    private static final List<SmartFox> sClients = new ArrayList<>();
    private static final Map<String, Room> sRooms = new HashMap<>();
    private static int sNextClient, sNextUserId, sNextRoomId;

    private final Map<String, List<IEventListener>> mListeners = new ConcurrentHashMap<>();
    private final ScheduledExecutorService mThread;
    private final SFSBuddyManager mBuddyManager = new SFSBuddyManager();
    private volatile boolean mUseBlueBox, mConnected;
    private volatile User mUser;
    private volatile String mZone;
    private volatile Room mLastJoinedRoom;
    private volatile LagMonitor mLagMonitor;
    private ScheduledFuture<?> mPing;

    public SmartFox(boolean debug) {
        int n;
        synchronized (sClients) { n = ++sNextClient; }
        mThread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "SFS2X-events-" + n);
            t.setDaemon(true);
            return t;
        });
        Log.i(TAG, "client " + n + " created, debug " + debug);
    }

    public void addEventListener(String type, IEventListener listener) {
        mListeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /**
     * Stored only; SmartFox uses it to fall back to BlueBox HTTP tunnelling when a socket cannot
     * connect.
     */
    public void setUseBlueBox(boolean value) { mUseBlueBox = value; }
    public boolean useBlueBox() { return mUseBlueBox; }
    public boolean isConnected() { return mConnected; }
    public Room getLastJoinedRoom() { return mLastJoinedRoom; }
    public LagMonitor getLagMonitor() { return mLagMonitor; }
    public SFSBuddyManager getBuddyManager() { return mBuddyManager; }

    public void connect(String host, int port) {
        mThread.execute(() -> {
            if (mConnected) {
                Log.w(TAG, "already connected");
                return;
            }
            // Only the host and port are checked and no socket opens, unlike the SmartFox client;
            // any non-empty host with a port from 1 to 65535 connects.
            boolean ok = host != null && !host.isEmpty() && port > 0 && port < 65536;
            Log.i(TAG, "connect " + host + ":" + port + (ok ? " ok" : " failed"));
            if (ok) synchronized (sClients) { sClients.add(this); }
            mConnected = ok;
            fire(SFSEvent.CONNECTION, "success", ok);
        });
    }

    public void disconnect() {
        mThread.execute(() -> {
            if (!mConnected) return;
            synchronized (sClients) {
                leaveRoom();
                sClients.remove(this);
            }
            mUser = null;
            mConnected = false;
            enableLagMonitor(false, 0, 0);
            fire(SFSEvent.CONNECTION_LOST, "reason", "manual");
        });
    }

    public synchronized void enableLagMonitor(boolean enabled, int interval, int queueSize) {
        if (mPing != null) mPing.cancel(false);
        mPing = null;
        mLagMonitor = null;
        if (!enabled) return;
        LagMonitor monitor = new LagMonitor(queueSize);
        mLagMonitor = monitor;
        // A ping goes out and its pong comes back through this client's event queue.
        mPing = mThread.scheduleAtFixedRate(() -> {
            long sent = System.nanoTime();
            // The lag is the pong's wait in this client's own queue, not a round trip to a server
            // as in the SmartFox lag monitor.
            mThread.execute(() -> fire(SFSEvent.PING_PONG, "lagValue", monitor.onPingPong((int) ((System.nanoTime() - sent) / 1000000))));
        }, interval, interval, TimeUnit.SECONDS);
    }

    public void send(IRequest request) {
        mThread.execute(() -> handle(request));
    }

    private void handle(IRequest request) {
        String name = request.getClass().getSimpleName();
        if (!mConnected) {
            Log.w(TAG, "not connected, " + name + " dropped");
            return;
        }
        if (request instanceof LoginRequest) {
            login((LoginRequest) request);
            return;
        }
        User user = mUser;
        if (user == null) {
            Log.w(TAG, "not logged in, " + name + " dropped");
            return;
        }
        Log.i(TAG, user.getName() + ": " + name);
        if (request instanceof LogoutRequest) {
            synchronized (sClients) { leaveRoom(); }
            mUser = null;
            fire(SFSEvent.LOGOUT, "zoneName", mZone);
        } else if (request instanceof CreateRoomRequest) {
            CreateRoomRequest r = (CreateRoomRequest) request;
            Room room = null;
            List<SmartFox> zone = new ArrayList<>();
            synchronized (sClients) {
                if (!sRooms.containsKey(r.settings.name)) {
                    room = new Room(++sNextRoomId, r.settings.name);
                    sRooms.put(room.getName(), room);
                    for (SmartFox c : sClients) if (c.mUser != null) zone.add(c);
                }
            }
            if (room == null) {
                fire(SFSEvent.ROOM_CREATION_ERROR, "errorMessage", "Room already exists: " + r.settings.name);
                return;
            }
            for (SmartFox c : zone) c.fire(SFSEvent.ROOM_ADD, "room", room);
            if (r.autoJoin) join(room.getName());
        } else if (request instanceof JoinRoomRequest) {
            join(((JoinRoomRequest) request).id);
        } else if (request instanceof PublicMessageRequest) {
            String msg = ((PublicMessageRequest) request).message;
            Room room = mLastJoinedRoom;
            if (room == null) {
                Log.w(TAG, "no room joined, message dropped");
                return;
            }
            List<SmartFox> members = new ArrayList<>();
            synchronized (sClients) {
                RoomVariable all = room.getVariable("messages");
                room.setVariable(new RoomVariable("messages", all == null ? msg : all.getStringValue() + "\n" + msg));
                room.setVariable(new RoomVariable("notifications", msg));
                for (SmartFox c : sClients) if (c.mLastJoinedRoom == room) members.add(c);
            }
            for (SmartFox c : members) c.fire(SFSEvent.PUBLIC_MESSAGE, "room", room, "sender", user, "message", msg);
        } else if (request instanceof ExtensionRequest) {
            ExtensionRequest r = (ExtensionRequest) request;
            // The command and params come straight back; no server extension handles them as in
            // SmartFox.
            fire(SFSEvent.EXTENSION_RESPONSE, "cmd", r.extCmd, "params", r.params);
        }
    }

    private void login(LoginRequest r) {
        User user = mUser;
        if (user != null) {
            fire(SFSEvent.LOGIN_ERROR, "errorMessage", "Already logged in as " + user.getName());
            return;
        }
        synchronized (sClients) {
            int id = ++sNextUserId;
            user = new User(id, r.userName == null || r.userName.isEmpty() ? "Guest#" + id : r.userName);
        }
        mUser = user;
        mZone = r.zoneName;
        Log.i(TAG, "login " + user + " zone " + r.zoneName + " params " + r.params);
        SFSObject data = new SFSObject();
        data.putLong("server_time", System.currentTimeMillis());
        fire(SFSEvent.LOGIN, "user", user, "zone", r.zoneName, "data", data);
    }

    private void join(Object id) {
        Room room = null;
        synchronized (sClients) {
            for (Room r : sRooms.values()) if (r.getName().equals(id) || id.equals(r.getId())) room = r;
            if (room != null && room != mLastJoinedRoom) {
                leaveRoom();
                mLastJoinedRoom = room;
            }
        }
        if (room == null) fire(SFSEvent.ROOM_JOIN_ERROR, "errorMessage", "Room not found: " + id);
        else fire(SFSEvent.ROOM_JOIN, "room", room);
    }

    // Called holding sClients. A room is removed when its last user leaves.
    private void leaveRoom() {
        Room room = mLastJoinedRoom;
        mLastJoinedRoom = null;
        if (room == null) return;
        for (SmartFox c : sClients) if (c.mLastJoinedRoom == room) return;
        sRooms.remove(room.getName());
        Log.i(TAG, "removed empty " + room);
    }

    private void fire(String type, Object... args) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) map.put((String) args[i], args[i + 1]);
        SFSEvent event = new SFSEvent(type, map);
        mThread.execute(() -> {
            Log.i(TAG, "event " + event);
            for (IEventListener l : mListeners.getOrDefault(type, Collections.emptyList())) {
                try {
                    l.dispatch(event);
                } catch (Exception e) {
                    Log.e(TAG, "listener failed on " + type + ": " + e);
                }
            }
        });
    }
}
