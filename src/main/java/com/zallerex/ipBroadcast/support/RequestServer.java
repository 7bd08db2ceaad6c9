/*
 * Wraps the broadcast server's HTTP endpoints. Each method formats a path under the configured
 * domain and a form-style parameter string, then posts them through GetResult, which appends the
 * app flag and the global session token. GetResult turns transport errors and unparsable bodies
 * into a result with errno 1 and an errmsg, so it never returns null. List methods return an empty
 * list when errmsg is set; otherwise they re-serialize result and parse it into the target type.
 * String methods return "" when result is null.
 */
package com.zallerex.ipBroadcast.support;

import android.net.Uri;

import com.zallerex.ipBroadcast.bean.MOther_ChildPartitionStatus;
import com.zallerex.ipBroadcast.bean.MOther_Client_Config;
import com.zallerex.ipBroadcast.bean.MOther_HttpResponseResult;
import com.zallerex.ipBroadcast.bean.MOther_ProgramFile;
import com.zallerex.ipBroadcast.bean.MOther_ProgramFile_item;
import com.zallerex.ipBroadcast.bean.MOther_TTS_item;
import com.zallerex.ipBroadcast.bean.MOther_Terminal;
import com.zallerex.ipBroadcast.bean.MOther_Terminal_item;
import com.zallerex.ipBroadcast.bean.MOther_TextValue;
import com.zallerex.ipBroadcast.util.HttpRequestUtil;
import com.zallerex.ipBroadcast.util.HttpRespData;
import com.zallerex.ipBroadcast.util.Utils;
import com.zallerex.ipBroadcast.widget.Application_Global;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RequestServer {
	/**
	 * Only the reference is kept, so each call reads whatever domain the shared config object
	 * holds at that moment.
	 */
	public RequestServer(MOther_Client_Config config) {
		mConfig = config;
	}
	private MOther_Client_Config mConfig;	
	
	//登录接口
	public MOther_HttpResponseResult Login(String userName,String user_password){
		// The values are URL-encoded, so '&', '+', '%' and '=' in them reach the server as typed.
		String url = String.format("%s/AuthBefore/Login_App", mConfig.domain);
		String p = String.format("username=%s&password=%s",Uri.encode(userName),Uri.encode(user_password));
		return GetResult(url,p);
	}
	
	//获取当前产品名称
	public String GetProductName(){
		String url = String.format("%s/AuthBefore/GetProductName", mConfig.domain);
		String p = "";
		MOther_HttpResponseResult httpResult= GetResult(url,p);	
		// An empty string stands for "no result", so a caller can't tell a failed request from an
		// empty product name.
		if(httpResult==null || httpResult.result==null){
			return "";
		}else{
			return httpResult.result.toString();
		}
	}
	
	//获取登录开关配置
	public MOther_HttpResponseResult GetLoginConfig(){
		String url = String.format("%s/AuthBefore/GetLoginConfig", mConfig.domain);
		String p = "";
		return GetResult(url,p);
	}
	
	//获取所有终端状态
	public List<MOther_Terminal_item> GetDataList_RunStatus(String partitionId){
		String url = String.format("%s/App/GetDataList_RunStatus", mConfig.domain);
		// partitionId is inserted as given, without the encoding Login applies, so it must already
		// be valid inside a form body. The same holds for the other string parameters below.
		String p = String.format("partitionId=%s",partitionId);
		MOther_HttpResponseResult httpResult = GetResult(url,p);
		ArrayList<MOther_Terminal_item> list = new ArrayList<MOther_Terminal_item>(); 
		if(!Utils.isNullOrEmpty(httpResult.errmsg)){
			return list;
		}	
		// result holds a generic parsed value, so it is turned back into JSON and parsed again
		// into the concrete wrapper type. The returned list is that wrapper's data field.
		MOther_Terminal result_enity = Utils.fromJson(Utils.toJson(httpResult.result),MOther_Terminal.class);
		return result_enity.data;
	}
	
	//获取节目文件夹
	public List<MOther_ProgramFile_item> GetDataList_ProgramFile(String parentId){
		String url = String.format("%s/App/GetDataList_ProgramFile", mConfig.domain);
		String p = String.format("parentId=%s",parentId);
		MOther_HttpResponseResult httpResult = GetResult(url,p);
		ArrayList<MOther_ProgramFile_item> list = new ArrayList<MOther_ProgramFile_item>(); 
		if(!Utils.isNullOrEmpty(httpResult.errmsg)){
			return list;
		}	
		MOther_ProgramFile result_enity  = Utils.fromJson(Utils.toJson(httpResult.result),MOther_ProgramFile.class);
		return result_enity.data;
	}
	
	//获取所有合成广播记录
	public List<MOther_TTS_item> GetDataList_TTS(){
		String url = String.format("%s/App/GetDataList_TTS", mConfig.domain);
		String p = "";
		MOther_HttpResponseResult httpResult = GetResult(url,p);
		ArrayList<MOther_TTS_item> list = new ArrayList<MOther_TTS_item>(); 
		if(!Utils.isNullOrEmpty(httpResult.errmsg)){
			return list;
		}	
		// The anonymous TypeToken subclass keeps the element type, which erasure would drop from a
		// plain List.class, so Gson builds MOther_TTS_item objects instead of generic maps.
		List<MOther_TTS_item> result_array  = Utils.fromJson(Utils.toJson(httpResult.result),new TypeToken<List<MOther_TTS_item>>(){}.getType());
		// If parsing yields null, it becomes an empty list, so the loop and callers need no null
		// check.
		if(result_array==null){
			result_array=new ArrayList<MOther_TTS_item>() ;
		}
		for(int i=0;i<result_array.size();i++){			
			// Every item gets the same fixed label, replacing whatever the server sent in that
			// field.
			result_array.get(i).broadcast_Text ="广播";
		}	
		return result_array;
	}	
	
	//根据id获取合成广播信息
	public MOther_HttpResponseResult GetInfo_TTS(String id){
		String url = String.format("%s/App/GetInfo_TTS", mConfig.domain);
		String p = String.format("id=%s",id);
		return GetResult(url,p);
	}
	
	//获取所有分区
	public List<MOther_TextValue> GetAllPartition(){
		String url = String.format("%s/Home/GetAllPartition", mConfig.domain);
		String p = "";
		MOther_HttpResponseResult httpResult = GetResult(url,p);
		ArrayList<MOther_TextValue> list = new ArrayList<MOther_TextValue>();
		if(!Utils.isNullOrEmpty(httpResult.errmsg)){
			return list;
		}		
		List<MOther_TextValue> result_array = Utils.fromJson(Utils.toJson(httpResult.result),new TypeToken<List<MOther_TextValue>>(){}.getType());
		if(result_array==null){
			result_array=new ArrayList<MOther_TextValue>() ;
		}
		return result_array;
	}
	
	//播放控制-调整音量
	public MOther_HttpResponseResult AdjustVolume(String url_terminalIds,int volumeAdded){
		String url = String.format("%s/RunStatus/AdjustVolume", mConfig.domain);
		// %d writes a signed decimal, so a step of -5 goes out as "volumeAdded=-5".
		String p = String.format("terminalIds=%s&volumeAdded=%d",url_terminalIds,volumeAdded);
		return GetResult(url,p);
	}
	
	//播放控制-重启终端
	public MOther_HttpResponseResult ResetTerminal(String url_terminalIds){
		String url = String.format("%s/RunStatus/ResetTerminal", mConfig.domain);
		String p = String.format("terminalIds=%s",url_terminalIds);
		return GetResult(url,p);
	}	
	
	//设置终端监听
	public MOther_HttpResponseResult MonitorTerminal(String url_terminalId){
		String url = String.format("%s/RunStatus/MonitorTerminal", mConfig.domain);
		String p = String.format("terminalId=%s",url_terminalId);
		return GetResult(url,p);
	}
	
	//播放控制-根据终端停止播放
	public MOther_HttpResponseResult StopByTerminals(String url_terminalIds){
		String url = String.format("%s/Task/StopByTerminals", mConfig.domain);
		String p = String.format("terminalIds=%s",url_terminalIds);
		return GetResult(url,p);
	}
	
	//播放控制-启动点播节目
	public MOther_HttpResponseResult Task_Start_ProgramFile(int taskType,String url_programIds,String url_terminalIds,int playOrder){
		String url = String.format("%s/Task/Start_Program", mConfig.domain);
		String p = String.format("taskType=%d&programIds=%s&terminalIds=%s&playOrder=%d",taskType, url_programIds, url_terminalIds,playOrder);
		return GetResult(url,p);
	}	
	

	//启动实时广播 
	public MOther_HttpResponseResult Start_RealTimeBroadcast(String url_terminalIds,int sampleRate,boolean isStrongCut,int soundSource){
		String url = String.format("%s/Task/Start_RealTimeBroadcast", mConfig.domain);
		// %b writes the flag as "true" or "false". For example, ids "1,2", 44100, true and 0 give
		// "terminalIds=1,2&sampleRate=44100&isStrongCut=true&soundSource=0".
		String p = String.format("terminalIds=%s&sampleRate=%d&isStrongCut=%b&soundSource=%d",url_terminalIds, sampleRate,isStrongCut,soundSource);
		return GetResult(url,p);
	}
	
	//启动点播广播-根据id
	public MOther_HttpResponseResult Task_Start(int taskType,String url_recordIds,String url_terminalIds,int playOrder){
		String url = String.format("%s/Task/Start", mConfig.domain);
		String p = String.format("taskType=%d&recordIds=%s&terminalIds=%s&playOrder=%d",taskType, url_recordIds, url_terminalIds,playOrder);
		return GetResult(url,p);
	}

	//停止广播-根据id停止
	public MOther_HttpResponseResult Task_Stop(int taskId, int taskType,String url_recordIds){
		String url = String.format("%s/Task/Stop", mConfig.domain);
		// Stop, Pause and Continue send the same three fields, and only the path differs.
		String p = String.format("taskId=%d&taskType=%d&recordIds=%s",taskId,taskType, url_recordIds);
		return GetResult(url,p);
	}	

	//暂停
	public MOther_HttpResponseResult Task_Pause(int taskId,int taskType,String url_recordIds){
		String url = String.format("%s/Task/Pause", mConfig.domain);
		String p = String.format("taskId=%d&taskType=%d&recordIds=%s", taskId,taskType, url_recordIds);
		return GetResult(url,p);
	}

	//继续
	public MOther_HttpResponseResult Task_Continue(int taskId,int taskType,String url_recordIds){
		String url = String.format("%s/Task/Continue", mConfig.domain);
		String p = String.format("taskId=%d&taskType=%d&recordIds=%s", taskId,taskType, url_recordIds);
		return GetResult(url,p);
	}

	//上一曲
	public MOther_HttpResponseResult Task_PreviousTrack(int taskId){
		String url = String.format("%s/Task/PreviousTrack", mConfig.domain);
		String p = String.format("taskId=%d", taskId);
		return GetResult(url,p);
	}
	
	//下一曲
	public MOther_HttpResponseResult Task_NextTrack(int taskId){
		String url = String.format("%s/Task/NextTrack", mConfig.domain);
		String p = String.format("taskId=%d", taskId);
		return GetResult(url,p);
	}
	
	//根据文件夹id获取上级文件夹id
	public String GetParentId_Program(String dirId){
		String url = String.format("%s/ProgramManagement/GetParentId", mConfig.domain);
		String p = String.format("dirId=%s",dirId);
		MOther_HttpResponseResult httpResult = GetResult(url,p);
		// As in GetProductName, a missing result becomes "", and any present result is returned
		// through toString.
		if(httpResult==null ||  httpResult.result==null){
			return "";
		}
		return httpResult.result.toString();
	}

	//根据文件夹id获取文件夹路径
	public String GetPath(String dirId){
		String url = String.format("%s/ProgramManagement/GetPath", mConfig.domain);
		String p = String.format("dirId=%s",dirId);
		MOther_HttpResponseResult httpResult = GetResult(url,p);
		if(httpResult==null ||  httpResult.result==null){
			return "";
		}
		return httpResult.result.toString();
				
	}	
	
	//执行remotekey键值 类型:int
	public MOther_HttpResponseResult DoActionByRemoteKey(int remoteKey){
		String url = String.format("%s/App/DoActionByRemoteKey", mConfig.domain);
		String p = String.format("remoteKey=%d",remoteKey);
		return GetResult(url,p);
	}
	
	//根据terminalId获取子分区列表
	public List<MOther_ChildPartitionStatus> GetChildPartition(String id){
		String url = String.format("%s/App/GetChildPartition", mConfig.domain);
		String p = String.format("terminalId=%s",id);
		MOther_HttpResponseResult httpResult = GetResult(url,p);
		
		ArrayList<MOther_ChildPartitionStatus> list = new ArrayList<MOther_ChildPartitionStatus>(); 
		// Errors give an empty list rather than null. Parsing only goes ahead when errmsg is
		// empty.
		if(!Utils.isNullOrEmpty(httpResult.errmsg)){
			return list;
		}	
		List<MOther_ChildPartitionStatus> result_array  = Utils.fromJson(Utils.toJson(httpResult.result),new TypeToken<List<MOther_ChildPartitionStatus>>(){}.getType());
		if(result_array==null){
			result_array=new ArrayList<MOther_ChildPartitionStatus>() ;
		}			
		return result_array;
	}
	
	//打开子分区按钮
	public MOther_HttpResponseResult OpenChildPartition(String id){
		String url = String.format("%s/App/OpenChildPartition", mConfig.domain);
		String p = String.format("terminalId=%s",id);
		return GetResult(url,p);
	}
	
	//关闭子分区按钮
	public MOther_HttpResponseResult CloseChildPartition(String id){
		String url = String.format("%s/App/CloseChildPartition", mConfig.domain);
		String p = String.format("terminalId=%s",id);
		return GetResult(url,p);
	}
	
	//设置指定子分区启用停用
	public MOther_HttpResponseResult ToggleChildPartition(String id,int no){
		String url = String.format("%s/App/ToggleChildPartition", mConfig.domain);
		// no is sent under the field name "index".
		String p = String.format("terminalId=%s&index=%d",id,no);
		return GetResult(url,p);
	}
	
	//扫码登录
	public MOther_HttpResponseResult LoginWeb(String id){
		String url = String.format("%s/App/LoginWeb", mConfig.domain);
		String p= String.format("uid=%s", id);
		return GetResult(url,p);	
	}
	
	//App扫码登录
	public MOther_HttpResponseResult Login_Scan(String id){
		String url = String.format("%s/AuthBefore/Login_App_Scan", mConfig.domain);
		String p= String.format("uid=%s", id);
		return GetResult(url,p);	
	}
	
	private MOther_HttpResponseResult GetResult(String url,String p){
		// The token is read from Application_Global on every call, so a token stored after login
		// applies to later requests without rebuilding this object. For example, "id=7" becomes
		// "id=7&isFromApp=true&&token=" followed by the token, and an empty p gets the suffix
		// alone.
		String s = "isFromApp="+true+"&&token="+Application_Global.token;
		if(!Utils.isNullOrEmpty(p)){
			p = p + "&" + s;
		}else{
			p = s;
		}
		HttpRespData httpData = HttpRequestUtil.postData(url, p);
		// A non-empty transport error skips parsing and becomes errno 1 carrying that message.
		if(httpData.err_msg!=null&&httpData.err_msg.length()>0){
			MOther_HttpResponseResult result=new MOther_HttpResponseResult();
			result.errno=1;
			result.errmsg=httpData.err_msg;
			return result ;
		}
		String content=httpData.content;
		// A literal JSON null, with or without a trailing newline, or an empty JSON string is
		// reduced to "" before parsing, so these bodies are handled like an empty reply.
		if(content.equals("null") || content.equals("null\n") || content.equals("\"\"")){
			content="";
		}
		
		MOther_HttpResponseResult  httpResult =Utils.fromJson(content,MOther_HttpResponseResult.class);
		// A body that parses to nothing is a failure too, so callers always get errmsg.
		if(httpResult==null){
			httpResult=new MOther_HttpResponseResult();
			httpResult.errno=1;
			httpResult.errmsg="服务器返回数据无效";
		}
		return httpResult;
	}
	
}
