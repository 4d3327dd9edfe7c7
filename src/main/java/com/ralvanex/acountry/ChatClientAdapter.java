/*
 * Wraps a SmartFox client for a chat connection: public methods send requests, and server events
 * come back through native handle methods implemented over JNI. Requests follow a set order,
 * connect, then one of the three login variants, then joinChat, then sendMessage; each step
 * returns silently when the one before has not completed, judged by the client's connection state,
 * the native isLoginCompleted, or the last joined room. Server events arrive in dispatch, are
 * moved onto the game thread by the activity, and dispatchImpl routes each type to a handler that
 * pulls out its arguments, replacing missing ones with empty strings or zero, before calling the
 * matching native method.
 */
package com.ralvanex.acountry;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Map;

import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.PublicMessageRequest;
import sfs2x.client.requests.RoomSettings;
import sfs2x.client.util.LagMonitor;

public class ChatClientAdapter implements IEventListener
{
	/**
	 * The one SmartFox client for this adapter; every request and every state query goes through
	 * it.
	 */
	private SmartFox mClient;
	protected ACountry mActivity;
	
	public ChatClientAdapter(ACountry activity)
	{
		mActivity = activity;
		// The client starts with HTTP tunnelling (BlueBox) off; setHttpTunnelingEnabled can turn
		// it on later.
		mClient = new SmartFox(false);
		mClient.setUseBlueBox(false);
		mClient.addEventListener(SFSEvent.CONNECTION, this);
		mClient.addEventListener(SFSEvent.CONNECTION_LOST, this);
		mClient.addEventListener(SFSEvent.CONNECTION_RETRY, this);
		mClient.addEventListener(SFSEvent.CONNECTION_RESUME, this);
		mClient.addEventListener(SFSEvent.LOGIN, this);
		mClient.addEventListener(SFSEvent.LOGIN_ERROR, this);
		mClient.addEventListener(SFSEvent.LOGOUT, this);
		mClient.addEventListener(SFSEvent.ROOM_JOIN, this);
		mClient.addEventListener(SFSEvent.ROOM_JOIN_ERROR, this);
		mClient.addEventListener(SFSEvent.ROOM_ADD, this);
		mClient.addEventListener(SFSEvent.ROOM_CREATION_ERROR, this);
		mClient.addEventListener(SFSEvent.PUBLIC_MESSAGE, this);
		mClient.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		// Fourteen event types are routed to this adapter; CONNECTION_RESUME and PING_PONG have no
		// branch in dispatchImpl, so they reach the game thread and are then ignored.
		mClient.addEventListener(SFSEvent.PING_PONG, this);
	}

	@Override
	public void dispatch(final BaseEvent event) throws SFSException
	{
		// The client calls dispatch on its own thread, so handling is posted to the game thread,
		// where the native callbacks run; a failed handler is logged there and does not reach the
		// client.
		mActivity.runOnGameThreadWithContext(new Runnable() {
			
			public void run()
			{
				
				try {
					dispatchImpl(event);					 
				}
				catch (SFSException ex)
				{
					Logger.error("[android_chat_client_adapter] exception: " + ex.getMessage());
				}
			};
		});
	}
	
	public int getAveragePingTime()
	{
		LagMonitor lagMonitor = mClient.getLagMonitor();
		// Returns 0 when no lag monitor exists, for example before enableLagMonitor has been
		// called.
		return lagMonitor != null ? lagMonitor.getAveragePingTime() : 0;
	}
	
	public boolean isHttpTunnelingEnabled()
	{
		return mClient.useBlueBox();
	}
	
	public void setHttpTunnelingEnabled(boolean value)
	{
		mClient.setUseBlueBox(value);
	}
	
	public void connect(String host, int port)
	{
		Logger.info("[android_chat_client_adapter] connect to " + host + ":" + port);
		mClient.connect(host, port);
	}
	
	public boolean isConnectionCompleted()
	{
		return mClient.isConnected();
	}
	
	public void disconnect()
	{
		Logger.info("[android_chat_client_adapter] disconnect");
		mClient.disconnect();
	}
	
	public void login(String userName, String password, String zone)
	{
		// Silently does nothing if already logged in or not yet connected; the caller learns of
		// success only through handleLoginCompleted.
		if (isLoginCompleted() || !isConnectionCompleted())
			return ;
		SFSObject params = new SFSObject();
		// The password goes both into the request and into the "pass" entry of the login
		// parameters.
		params.putUtfString("pass",password);
		Logger.info("[android_chat_client_adapter] login userName: " + userName + ", zone: " + zone);
		LoginRequest request = new LoginRequest(userName, password, zone, params);
		mClient.send(request);
	}
	
	public void login_with_token(String userName, String token, String zone)
	{
		if (isLoginCompleted() || !isConnectionCompleted())
			return ;
		
		Logger.info("[android_chat_client_adapter] login");
		
		SFSObject params = new SFSObject();
		params.putUtfString("at", token);
		// Token login sends an empty password and carries the token in the "at" parameter instead.
		LoginRequest request = new LoginRequest(userName, "", zone, params);
		mClient.send(request);
	}
	
	public void login_with_params(String userName, String pwd, String zone, Object params)
	{
		if (isLoginCompleted() || !isConnectionCompleted())
			return ;
		
		Logger.info("[android_chat_client_adapter] login. userName: " + userName + ", zone: " + zone);
		// Params that are not an SFSObject are dropped with no request and no error log, so no
		// login callback follows.
		if (params instanceof SFSObject)
		{
			SFSObject objParams = (SFSObject)params;
			
			Logger.info("[android_chat_client_adapter] login_with_params: " + objParams.getDump());
			
			LoginRequest request = new LoginRequest(userName, pwd, zone, objParams);
			mClient.send(request);
		}
	}
	
	public void logout()
	{
		Logger.info("[android_chat_client_adapter] logout");
		LogoutRequest request = new LogoutRequest();
		mClient.send(request);
	}
	
	public void createChat(String chatName)
	{
		Logger.info("[android_chat_client_adapter] create chat " + chatName);
		RoomSettings settings = new RoomSettings(chatName);
		CreateRoomRequest request = new CreateRoomRequest(settings, true);
		mClient.send(request);
	}
	
	public void joinChat(String chatName, String password)
	{
		// Joining needs a completed login; the result comes back through onRoomJoin or
		// onRoomJoinError.
		if (!isLoginCompleted())
			return ;
		Logger.info("[android_chat_client_adapter] join chat " + chatName);
		JoinRoomRequest request = new JoinRoomRequest(chatName, password);
		mClient.send(request);
	}
	
	public boolean isChatJoinCompleted()
	{
		// A chat counts as joined once the client has any last joined room, whichever room that
		// is.
		return mClient.getLastJoinedRoom() != null;
	}
	
	public void sendMessage(String message)
	{
		if (!isChatJoinCompleted())
			return ;
		PublicMessageRequest request = new PublicMessageRequest(message);
		mClient.send(request);
	}

	public void enableLagMonitor(boolean enable, int interval, int queue_size)
	{
		Logger.info("[android_chat_client_adapter] enable lag monitor");
		mClient.enableLagMonitor(enable, interval, queue_size);
	}
	
	public String getChatStringValue(String key)
	{
		Room room = mClient.getLastJoinedRoom();
		if (room != null)
		{
			RoomVariable var = room.getVariable(key);
			if (var != null)
				return var.getStringValue();
		}
		
		// Returns an empty string both when no room is joined and when the room lacks the key, so
		// callers cannot tell the two apart.
		return "";
	}
	
	public int getRoomId()
	{
		Room room = mClient.getLastJoinedRoom();
		if (room != null)
		{
			return room.getId();
		}
		
		// Returns 0 when no room has been joined.
		return 0;
	}
	
	public void sendExtensionRequest(String cmdName, Object params)
	{
		if (params instanceof SFSObject)
		{
			
			// Only the debug dump is inside the try, so a failure while logging the parameters
			// still lets the request be sent.
			try
			{
				SFSObject parameters = (SFSObject)params;
				Logger.info("[android_chat_client_adapter] extension request params: " + parameters.getDump());
			}
			catch(Exception ex)
			{
				Logger.error("[android_chat_client_adapter] sendExtensionRequest exception: " + ex.getMessage());
			}
			
			ExtensionRequest request = new ExtensionRequest(cmdName, (SFSObject)params);
			mClient.send(request);
		}
		else
			Logger.error("[android_chat_client_adapter] bad extension request params");
	}
	
	/**
	 * Declared native: login state lives on the native side, and the handle methods below are how
	 * this adapter reports each event there.
	 */
	public native boolean isLoginCompleted();
	public native void handleConnectionCompleted();
	public native void handleConnectionFailed();
	public native void handleConnectionLost();
	public native void handleLoginCompleted(long time);
	public native void handleLoginFailed();
	public native void handleChatJoinCompleted(String allMsg, String lastMsg);
	public native void handleChatJoinFailed(String errMsg);
	public native void handleMessageReceived(String userName, String message);
	public native void handleCommandMessageReceived(String name);
	
	protected void dispatchImpl(BaseEvent event) throws SFSException
	{
		// Matches the event type by string against each registered type; any type without a branch
		// is dropped.
		String evtType = event.getType();
		
		if (evtType.equals(SFSEvent.CONNECTION))
		{
			onConnection(event);
		}
		else if (evtType.equals(SFSEvent.CONNECTION_LOST))
		{
			onConnectionLost(event);
		}
		else if (evtType.equals(SFSEvent.CONNECTION_RETRY))
		{
			Logger.info("[android_chat_client_adapter] connection retry");
		}
		else if (evtType.equals(SFSEvent.LOGIN))
		{
			onLogin(event);
		}
		else if (evtType.equals(SFSEvent.LOGIN_ERROR))
		{
			onLoginError();
		}
		else if (evtType.equals(SFSEvent.LOGOUT))
		{
			Logger.info("[android_chat_client_adapter] logout");
		}
		else if (evtType.equals(SFSEvent.ROOM_JOIN))
		{
			onRoomJoin(event);
		}
		else if (evtType.equals(SFSEvent.ROOM_JOIN_ERROR))
		{
			onRoomJoinError(event);
		}
		else if (evtType.equals(SFSEvent.ROOM_ADD))
		{
			Logger.info("[android_chat_client_adapter] chat creation success");
		}
		else if (evtType.equals(SFSEvent.ROOM_CREATION_ERROR))
		{
			Logger.error("[android_chat_client_adapter] chat creation error");
		}
		else if (evtType.equals(SFSEvent.PUBLIC_MESSAGE))
		{
			onPublicMessage(event);
		}
		else if (evtType.equals(SFSEvent.EXTENSION_RESPONSE))
		{
			onExtensionResponse(event);
		}
	}
	
	protected void onConnection(BaseEvent event)
	{
		// Compares the "success" argument with Boolean true, so only an explicit true counts as
		// connected and every other value reports failure.
		if (event.getArguments().get("success").equals(true))
		{
			handleConnectionCompleted();
		}
		else
		{
			handleConnectionFailed();
		}
	}
	
	protected void onConnectionLost(BaseEvent event)
	{
		Logger.error("[android_chat_client_adapter] connection lost");
		handleConnectionLost();
	}
	
	protected void onLogin(BaseEvent event)
	{
		Logger.info("[android_chat_client_adapter] login success");
		SFSObject data = (SFSObject)event.getArguments().get("data");
		long servertime = 0;
		if (data != null)
		{
			// Prefers "server_time" over "time"; with no data or neither key, the native side
			// receives 0.
			if (data.containsKey("server_time"))
				servertime = data.getLong("server_time");
			else if (data.containsKey("time"))
				servertime = data.getLong("time");
		}
		
		handleLoginCompleted(servertime);
	}
	
	protected void onLoginError()
	{
		Logger.error("[android_chat_client_adapter] login error");
		handleLoginFailed();
	}
	
	protected void onRoomJoin(BaseEvent event)
	{
		Logger.info("[android_chat_client_adapter] chat join success");
		Room room = (Room)event.getArguments().get("room");
		String allMsg = "";
		String lastMsg = "";
		if (room != null)
		{
			// The room variable "messages" becomes allMsg and "notifications" becomes lastMsg; a
			// missing room or variable leaves the empty string.
			RoomVariable allMsgVar = room.getVariable("messages");
			if (allMsgVar != null)
				allMsg = allMsgVar.getStringValue();
			RoomVariable lastMsgVar = room.getVariable("notifications");
			if (lastMsgVar != null)
				lastMsg = lastMsgVar.getStringValue();
		}
		handleChatJoinCompleted(allMsg, lastMsg);
	}
	
	public String getBuddiesInfo(String buddiesId)
	{
		Logger.info("[android_chat_client_adapter] getBuddiesInfo requested " + buddiesId);
		// Looks the buddy up by name through the client's buddy manager, so buddiesId must be a
		// buddy name.
		Buddy b = mClient.getBuddyManager().getBuddyByName(buddiesId);

		if (b == null) 
		{
			Logger.info("[android_chat_client_adapter] getBuddiesInfo error, no buddy for id: " + buddiesId);
			return "";
		}
		String strData = "";
		try
		{
			JSONObject jsdata = new JSONObject();
			// Each buddy variable becomes a JSON string entry, and null values become "", so a
			// variable level holding 5 gives {"level":"5"}.
			for (BuddyVariable bvar: b.getVariables())
			{
				Object value = bvar.getValue();
				String svalue = (value != null) ? value.toString() : "";
				jsdata.put(bvar.getName(), svalue);
			}
			strData = jsdata.toString();
			
			Logger.info("[android_chat_client_adapter] getBuddiesInfo str data " + strData);
		}
		catch(Exception ex)
		{
			Logger.error("[android_chat_client_adapter]  can't get BuddiesInfo: " + ex.getMessage());
		}
				
		// Returns "" for an unknown buddy or when building the JSON fails, and "{}" for a buddy
		// with no variables.
		return strData;
	}

	protected void onRoomJoinError(BaseEvent event)
	{
		Logger.error("[android_chat_client_adapter] chat join error");
		Object errObj =  event.getArguments().get("errorMessage");
		// A missing error message is passed on as an empty string, so handleChatJoinFailed always
		// gets a non-null value.
		String errMsg = errObj != null ? errObj.toString() : "";
		handleChatJoinFailed(errMsg);
	}
	
	protected void onPublicMessage(BaseEvent event)
	{
		Logger.info("[android_chat_client_adapter] message received");
		Map<String, Object> args = event.getArguments();
		User sender = (User)args.get("sender");
		// A missing sender or message becomes an empty string before the native callback.
		String sender_name = (sender != null) ? sender.getName() : "";
		Object messageObj = args.get("message");
		String msg = messageObj != null ? messageObj.toString() : "";
		handleMessageReceived(sender_name, msg);
	}
	
	protected void onExtensionResponse(BaseEvent event)
	{
		Logger.info("[android_chat_client_adapter] onExtensionResponse");
		
		Object cmdObj = event.getArguments().get("cmd");
		String cmd_name = "";
		if (cmdObj != null) 
			cmd_name = cmdObj.toString();
		
		Logger.info("[android_chat_client_adapter] onExtensionResponse cmd_name = " + cmd_name);
		
		// Only the command name reaches native code; the response's parameter object is not passed
		// on.
		handleCommandMessageReceived(cmd_name);
	}
}
