/*
 * Runs the main screen of a broadcast-control client after login. It has three tabs: terminals
 * with their running status, a browsable tree of program files, and text-to-speech items. Each
 * tab's list is fetched from the server on a background thread, cached in a field and bound to its
 * ListView on the UI thread, and reload_DataList drops the cache to force a new fetch. Button
 * handlers read the checked rows to build comma-separated ids for RequestServer calls, and keep
 * started task ids in fields that hold -1 when no task is running. A websocket set up in init is
 * checked every three seconds, and its pushes update the cached lists in place or trigger reloads.
 */
package com.zallerex.ipBroadcast;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallerex.ipBroadcast.adapter.Adapter_ProgramFile;
import com.zallerex.ipBroadcast.adapter.Adapter_RunningStatus;
import com.zallerex.ipBroadcast.adapter.Adapter_TTS;
import com.zallerex.ipBroadcast.bean.ESocketDataType;
import com.zallerex.ipBroadcast.bean.MOther_HttpResponseResult;
import com.zallerex.ipBroadcast.bean.MOther_ProgramFile_item;
import com.zallerex.ipBroadcast.bean.MOther_Socket_Msg;
import com.zallerex.ipBroadcast.bean.MOther_Socket_MsgTask;
import com.zallerex.ipBroadcast.bean.MOther_TTS_item;
import com.zallerex.ipBroadcast.bean.MOther_TaskStart_Result;
import com.zallerex.ipBroadcast.bean.MOther_TerminalDataChanged;
import com.zallerex.ipBroadcast.bean.MOther_Terminal_item;
import com.zallerex.ipBroadcast.bean.MOther_TextValue;
import com.zallerex.ipBroadcast.support.AudioRecordManager;
import com.zallerex.ipBroadcast.support.ConfigHelper;
import com.zallerex.ipBroadcast.support.RequestServer;
import com.zallerex.ipBroadcast.util.JWebSocketClient;
import com.zallerex.ipBroadcast.util.Utils;
import com.zallerex.ipBroadcast.widget.Application_Global;
import com.zallerex.ipBroadcast.widget.Base_Activity;
import com.zallerex.ipBroadcast.widget.Dialog_Audition;
import com.zallerex.ipBroadcast.widget.Dialog_ChildPartition;
import com.zallerex.ipBroadcast.widget.Dialog_RemoteKey;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Holds the view references, cached lists and task ids that are shared by the click handlers, the
 * loader threads and the socket callbacks.
 */
public class Activity_Index extends Base_Activity {

	private LinearLayout ll_scan, ll_refresh;
	private Spinner spiner_PartitionId;
	private TextView tv_selectAll_RuningStatus, tv_selectAll_programFile;
	private LinearLayout ll_programFile_goBack;
	private TextView tv_programFile_path;
	private LinearLayout ll_runingStatus, ll_programFile, ll_tts;
	private TextView tv_runingStatus, tv_programFile, tv_tts;
	private ListView listView_runingStatus, listView_programFile, listView_tts;
	/**
	 * Public and static, set in onCreate to the most recently created instance; nothing in this
	 * class clears it.
	 */
	public static Activity_Index ownerActivity;

	/**
	 * mIsLogin is static, so it outlives this instance and keeps its value for the whole process.
	 * isInited belongs to this instance, so a recreated screen sets itself up again.
	 */
	public static boolean mIsLogin = false;
	private boolean isInited = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		ownerActivity = this;

		// Views are looked up once here, and the handlers and loaders use these fields afterwards.
		this.ll_scan = findViewById(R.id.ll_scan);
		this.ll_refresh = findViewById(R.id.ll_refresh);
		this.spiner_PartitionId = findViewById(R.id.spiner_PartitionId);
		this.tv_selectAll_RuningStatus = findViewById(R.id.tv_selectAll_RuningStatus);
		this.ll_programFile_goBack = findViewById(R.id.ll_programFile_goBack);
		this.tv_programFile_path = findViewById(R.id.tv_programFile_path);
		this.tv_selectAll_programFile = findViewById(R.id.tv_selectAll_programFile);
		this.ll_runingStatus = findViewById(R.id.ll_runingStatus);
		this.ll_programFile = findViewById(R.id.ll_programFile);
		this.ll_tts = findViewById(R.id.ll_tts);
		this.tv_runingStatus = findViewById(R.id.tv_runingStatus);
		this.tv_programFile = findViewById(R.id.tv_programFile);
		this.tv_tts = findViewById(R.id.tv_tts);
		this.listView_runingStatus = findViewById(R.id.listView_runingStatus);
		this.listView_programFile = findViewById(R.id.listView_programFile);
		this.listView_tts = findViewById(R.id.listView_tts);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Without a login, the login screen is opened and setup is skipped. onResume runs again
		// when this screen returns, and setup happens then if mIsLogin has become true.
		if (!mIsLogin) {
			startActivity(new Intent(this, Activity_Login.class));
			return;
		}
		// init, fillData and bindEvent run once per instance.
		if (!this.isInited) {
			this.init();
			this.fillData();  //加载数据事件
			this.bindEvent(); //绑定控件事件
			this.isInited = true;
		}
	}

	/**
	 * Shows the configured product name and starts the socket keep-alive loop.
	 */
	private void init() {
		((TextView)this.findViewById(R.id.tv_productName)).setText(this.global.config.productName);

		// The loop keeps rescheduling itself every three seconds until the activity is destroyed.
		this.listener_Socket();
	}

	private void fillData() {
		this.fill_Partition();
	}

	/**
	 * Fetches partitions off the UI thread and fills the spinner with an all-partitions entry at
	 * position 0, followed by one entry per partition in server order.
	 */
	private void fill_Partition() {
		new Thread(() -> {
			RequestServer requestServer = new RequestServer(this.global.config);
			List<MOther_TextValue> list = requestServer.GetAllPartition();   //获取服务器分区列表
			List<String> list_String = new ArrayList<String>();
			// This first entry means no partition filter, which shifts every server item down by
			// one spinner position.
			list_String.add("所有分区");
			for (int i = 0; i < list.size(); ++i) {
				list_String.add(list.get(i).text);
			}

			// The adapter and listener are set on the UI thread. The lambda keeps the fetched list
			// so that a selected position can be mapped back to its value.
			runOnUiThread(() -> {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.childitem_spinner, list_String);
				spiner_PartitionId.setAdapter(adapter);
				spiner_PartitionId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Position 0 clears the filter, and position n reads list item n - 1.
						// Example: picking the third entry (position 2) sets mPartitionId to
						// list.get(1).value.
						if (position == 0) {
							mPartitionId = "";
						}
						else {
							MOther_TextValue item = list.get(position - 1);
							if (item != null) {
								mPartitionId = item.value;
							}
						}

						// Reloads the running-status list with the new filter. A Spinner normally
						// reports its initial selection too, so this also performs the first load
						// of tab 0.
						reload_DataList(0);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			});
		}).start();
	}

	/**
	 * Wires the header buttons and tab titles, then the controls of tabs 0 and 1. The
	 * text-to-speech row actions are set on that tab's adapter in load_dataList instead.
	 */
	private void bindEvent() {
		this.ll_scan.setOnClickListener(v -> {
			// The scan screen opens only when camera permission is already granted. Otherwise
			// permission is requested with code 1, which onRequestPermissionsResult does not act
			// on, so the user must tap again.
			if (ContextCompat.checkSelfPermission(Activity_Index.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(Activity_Index.this, new String[]{Manifest.permission.CAMERA}, 1);
			}
			else {
				Intent intent = new Intent();
				intent.setClass(Activity_Index.this, CaptureActivity.class);
				intent.putExtra("from", "index");
				startActivity(intent);
			}
		});

		this.ll_refresh.setOnClickListener(v -> {
			// Reloads only the visible tab, discarding its cached list. The success message
			// appears at once, before the background load finishes.
			reload_DataList(this._tabIndex);

			alertInfo("操作成功");
		});

		// Tab indexes 0, 1 and 2 are the same ones that load_dataList and reload_DataList use.
		this.tv_runingStatus.setOnClickListener(v -> tabChanged(0));
		this.tv_programFile.setOnClickListener(v -> tabChanged(1));
		this.tv_tts.setOnClickListener(v -> tabChanged(2));

		this.bindEvent_RuningStatus();   //绑定【运行状态】标签事件
		this.bindEvent_ProgramFile();    //绑定【节目文件】标签事件
	}

	/**
	 * Binds the terminal tab. Each action takes the checked terminal ids, refuses an empty
	 * selection, calls the server on a new thread and reports the result on the UI thread. A
	 * non-empty errmsg marks a failure.
	 */
	private void bindEvent_RuningStatus() {
		this.tv_selectAll_RuningStatus.setOnClickListener(v -> {
			// The label doubles as the toggle state. While it shows the select-all text, a tap
			// checks every row and flips the label to the cancel text; the next tap unchecks all
			// rows.
			boolean val = tv_selectAll_RuningStatus.getText().equals("全选");
			tv_selectAll_RuningStatus.setText(val ? "取消" : "全选");

			if (this.dataList_RuningStatus != null && this.dataList_RuningStatus.size() > 0) {
				for (int i = 0; i < this.dataList_RuningStatus.size(); ++i) {
					this.dataList_RuningStatus.get(i).isChecked = val;
				}

				this.adapter_runningStatus.notifyDataSetChanged();
			}
		});

		// Raises the volume by one step on the server, then mirrors the change in the local rows
		// instead of reloading, keeping each value within 0 to 16.
		this.findViewById(R.id.btn_runingStatus_volumeAdd).setOnClickListener(v -> {
			final String ids = GetCheckedIds(0);
			if (Utils.isNullOrEmpty(ids)) {
				alertInfo("请选择终端");
				return;
			}

			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				final MOther_HttpResponseResult result = requestServer.AdjustVolume(ids, 1);
				runOnUiThread(() -> {
					if (!result.errmsg.isEmpty()) {
						alertInfo(result.errmsg);
					}
					else {
						alertInfo_Success();
						for (int i = 0; this.dataList_RuningStatus != null && i < this.dataList_RuningStatus.size(); ++i) {
							// Rows are matched by splitting the id string back into a list.
							// Example: with ids "3,7", a matched row at volume 5 becomes 6, and
							// one at 16 stays 16 after the clamp.
							if (Arrays.asList(ids.split(",")).contains(this.dataList_RuningStatus.get(i).id)) {
								this.dataList_RuningStatus.get(i).volume += 1;
								if (this.dataList_RuningStatus.get(i).volume < 0) {
									this.dataList_RuningStatus.get(i).volume = 0;
								}
								else if (this.dataList_RuningStatus.get(i).volume > 16) {
									this.dataList_RuningStatus.get(i).volume = 16;
								}
							}
						}
						adapter_runningStatus.notifyDataSetChanged();
					}
				});
			}).start();
		});

		this.findViewById(R.id.btn_runingStatus_volumeDecrease).setOnClickListener(v -> {
			final String ids = GetCheckedIds(0);
			if (Utils.isNullOrEmpty(ids)) {
				alertInfo("请选择终端");
				return;
			}

			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				// Same as volume up but with step -1; a matched row at 0 stays at 0 after the
				// clamp.
				final MOther_HttpResponseResult result = requestServer.AdjustVolume(ids, -1);
				runOnUiThread(() -> {
					if (!result.errmsg.isEmpty()) {
						alertInfo(result.errmsg);
					}
					else {
						alertInfo_Success();
						for (int i = 0; this.dataList_RuningStatus != null && i < this.dataList_RuningStatus.size(); ++i) {
							if (Arrays.asList(ids.split(",")).contains(this.dataList_RuningStatus.get(i).id)) {
								this.dataList_RuningStatus.get(i).volume -= 1;
								if (this.dataList_RuningStatus.get(i).volume < 0) {
									this.dataList_RuningStatus.get(i).volume = 0;
								}
								else if (this.dataList_RuningStatus.get(i).volume > 16) {
									this.dataList_RuningStatus.get(i).volume = 16;
								}
							}
						}
						adapter_runningStatus.notifyDataSetChanged();
					}
				});
			}).start();
		});

		// Resets the checked terminals, then unchecks every row without reloading the list.
		this.findViewById(R.id.btn_runingStatus_resetTerminal).setOnClickListener(v -> {
			final String ids = GetCheckedIds(0);
			if (Utils.isNullOrEmpty(ids)) {
				alertInfo("请选择终端");
				return;
			}

			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				final MOther_HttpResponseResult result = requestServer.ResetTerminal(ids);
				runOnUiThread(() -> {
					if (!result.errmsg.isEmpty()) {
						alertInfo(result.errmsg);
					}
					else {
						alertInfo_Success();
						this.clearSelection(0);   //清空RuningStatus复选框选择
					}
				});
			}).start();
		});

		this.findViewById(R.id.btn_runingStatus_monitor).setOnClickListener(v -> {
			final String ids = GetCheckedIds(0);
			if (Utils.isNullOrEmpty(ids)) {
				alertInfo("请选择终端");
				return;
			}

			// Monitoring takes exactly one terminal. Example: "5" passes, while "5,8" splits into
			// two ids and is refused before any request is sent.
			String[] arr = ids.split(",");
			if (arr.length > 1) {
				alertInfo("不支持多选");
				return;
			}

			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				final MOther_HttpResponseResult result = requestServer.MonitorTerminal(ids);
				runOnUiThread(() -> {
					if (!result.errmsg.isEmpty()) {
						alertInfo(result.errmsg);
					}
					else {
						alertInfo_Success();

						// Reloads tab 0 so the rows show the status after monitoring starts.
						this.reload_DataList(0);
					}
				});
			}).start();
		});

		// The button's own text decides whether a tap starts or stops the live broadcast.
		// voiceBroadcast_Start and voiceBroadcast_Stop switch that text.
		final Button btn = findViewById(R.id.btn_runingStatus_voiceBroadcast);
		btn.setOnClickListener(v -> {
			switch (btn.getText().toString()) {
				case "语音广播":
					if (ActivityCompat.checkSelfPermission(Activity_Index.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
						// Once the permission dialog answers, onRequestPermissionsResult starts
						// the broadcast if access was granted, so no second tap is needed.
						ActivityCompat.requestPermissions(Activity_Index.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_AudioRecord);
					}
					else {
						this.voiceBroadcast_Start();  //语音广播开始
					}
					break;
				case "停止广播":
					this.voiceBroadcast_Stop();  //语音广播结束
					break;
			}
		});

		this.findViewById(R.id.btn_runingStatus_remote).setOnClickListener(v -> {
			new Dialog_RemoteKey(this, R.layout.dialog_remotekey).show();
		});

		this.findViewById(R.id.btn_runingStatus_stopTask).setOnClickListener(v -> {
			final String ids = GetCheckedIds(0);
			if (Utils.isNullOrEmpty(ids)) {
				alertInfo("请选择终端");
				return;
			}

			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				final MOther_HttpResponseResult result = requestServer.StopByTerminals(ids);   //把所有的指定终端的节目全部停掉
				runOnUiThread(() -> {
					if (!result.errmsg.isEmpty()) {
						alertInfo(result.errmsg);
					}
					else {
						alertInfo_Success();

						// Reloads tab 0 so the rows show the status after the stop.
						this.reload_DataList(0);
					}
				});
			}).start();
		});

		this.findViewById(R.id.btn_runingStatus_refresh).setOnClickListener(v -> {
			// Dropping the cached terminal list also resets the select-all label and discards the
			// checked rows.
			reload_DataList(0);
			alertInfo("操作成功");
		});
	}

	/**
	 * Binds the program-file tab: folder navigation through mParentId, the selection kept in
	 * mIds_ProgramFile, and control of a single playback task whose id is held in
	 * mTaskId_ProgramFile.
	 */
	private void bindEvent_ProgramFile() {
		this.ll_programFile_goBack.setOnClickListener(v -> {
			// An empty mParentId is the top folder, so there is nothing to go back to.
			if (Utils.isNullOrEmpty(this.mParentId)) {
				return;
			}
			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				// Runs on a worker thread. reload_DataList posts its label change to the UI thread
				// and the loader starts its own threads, so no view is touched here directly.
				this.mParentId = requestServer.GetParentId_Program(this.mParentId);
				this.reload_DataList(1);
			}).start();
		});

		this.tv_selectAll_programFile.setOnClickListener(v -> {
			// Select-all also adds each shown id to mIds_ProgramFile and cancel removes them, so
			// the stored selection follows the visible rows.
			boolean val = tv_selectAll_programFile.getText().equals("全选");
			tv_selectAll_programFile.setText(val ? "取消" : "全选");

			if (this.dataList_ProgramFile != null && this.dataList_ProgramFile.size() != 0) {
				for (int i = 0; i < this.dataList_ProgramFile.size(); ++i) {
					this.dataList_ProgramFile.get(i).isChecked = val;
					if (val) {
						if (!this.mIds_ProgramFile.contains(this.dataList_ProgramFile.get(i).id)) {
							this.mIds_ProgramFile.add(this.dataList_ProgramFile.get(i).id);
						}
					}
					else {
						if (this.mIds_ProgramFile.contains(this.dataList_ProgramFile.get(i).id)) {
							this.mIds_ProgramFile.remove(this.dataList_ProgramFile.get(i).id);
						}
					}
				}
				this.adapter_programFile.notifyDataSetChanged();
			}
		});
		
		this.findViewById(R.id.btn_programFile_start).setOnClickListener(v -> {
			// Starting needs checked terminals from tab 0 and checked files from tab 1; if either
			// is empty, a message is shown and nothing is sent.
			String targetIds = this.GetCheckedIds(0);
			if (Utils.isNullOrEmpty(targetIds)) {
				alertInfo("请在【运行状态】标签下方选择终端");
				return;
			}
			
			// Files come from the rows checked in the current folder list, not from
			// mIds_ProgramFile.
			String resourceIds = this.GetCheckedIds(1);
			if (Utils.isNullOrEmpty(resourceIds)) {
				alertInfo("请选择文件");
				return;
			}
			
			final Button btn_playOrder = findViewById(R.id.btn_programFile_playOrder);
			final String playOrder_Text = btn_playOrder.getText().toString();
			
			new Thread(() -> {
				// The play order comes from the button label: random maps to 1, loop to 2, and
				// sequence or any other text stays 0.
				int playOrder = 0;
				switch (playOrder_Text) {
					case "随机播放▼": playOrder = 1; break;
					case "循环播放▼": playOrder = 2; break;
				}
				RequestServer requestServer = new RequestServer(this.global.config);
				// On success, the returned task id is kept for the stop, pause, resume and track
				// buttons.
				final MOther_HttpResponseResult result = requestServer.Task_Start_ProgramFile(13, resourceIds, targetIds, playOrder);
				runOnUiThread(() -> {
					if (!result.errmsg.isEmpty()) {
						alertInfo(result.errmsg);
					}
					else {
						alertInfo_Success();
						
						// The result object is turned back into JSON and parsed as
						// MOther_TaskStart_Result to read taskId.
						MOther_TaskStart_Result data = Utils.fromJson(Utils.toJson(result.result), MOther_TaskStart_Result.class);
						mTaskId_ProgramFile = data.taskId;
					}
				});
			}).start();
		});

		this.findViewById(R.id.btn_programFile_stop).setOnClickListener(v -> {
			// -1 means no program task has been started, or the last one was stopped.
			if (this.mTaskId_ProgramFile == -1) {
				alertInfo("无播放任务");
				return;
			}

			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				final MOther_HttpResponseResult result = requestServer.Task_Stop(this.mTaskId_ProgramFile, 0, "");
				runOnUiThread(() -> {
					if (!result.errmsg.isEmpty()) {
						alertInfo(result.errmsg);
					}
					else {
						alertInfo_Success();
						// Clearing the id makes the pause, track and stop buttons report that no
						// task is running.
						this.mTaskId_ProgramFile = -1;
					}
				});
			}).start();
		});

		// The label holds the pause state. It switches only after the server accepts the call, so
		// a failed request leaves it unchanged.
		final Button btn_pause = findViewById(R.id.btn_programFile_pause_resume);
		btn_pause.setOnClickListener(v -> {
			if (this.mTaskId_ProgramFile == -1) {
				alertInfo("无播放任务");
				return;
			}

			String val = btn_pause.getText().toString();
			switch (val) {
				case "暂停播放":
					new Thread(() -> {
						RequestServer requestServer = new RequestServer(this.global.config);
						final MOther_HttpResponseResult result = requestServer.Task_Pause(this.mTaskId_ProgramFile, 0, "");
						runOnUiThread(() -> {
							if (!result.errmsg.isEmpty()) {
								alertInfo(result.errmsg);
							}
							else {
								alertInfo_Success();
								btn_pause.setText("继续播放");
							}
						});
					}).start();
					break;
				case "继续播放":
					new Thread(() -> {
						RequestServer requestServer = new RequestServer(this.global.config);
						final MOther_HttpResponseResult result = requestServer.Task_Continue(this.mTaskId_ProgramFile, 0, "");
						runOnUiThread(() -> {
							if (!result.errmsg.isEmpty()) {
								alertInfo(result.errmsg);
							}
							else {
								alertInfo_Success();
								btn_pause.setText("暂停播放");
							}
						});
					}).start();
					break;
			}
		});

		// The popup only changes this button's label; the start handler reads that label when it
		// runs.
		final Button btn_playOrder = findViewById(R.id.btn_programFile_playOrder);
		btn_playOrder.setOnClickListener(v -> {
			PopupMenu popupMenu = new PopupMenu(Activity_Index.this, v);//PopupMenu(此处实例化并传入上下文,点击的按钮(v));
			// 绑定布局
			popupMenu.getMenuInflater().inflate(R.layout.popmenu_playorder, popupMenu.getMenu());
			// 设置点击事件
			popupMenu.setOnMenuItemClickListener(item -> {
				switch (item.getItemId()) {
					case R.id.playorder_sequence: //顺序播放
						btn_playOrder.setText("顺序播放▼");
						break;
					case R.id.playorder_loop: //循环播放
						btn_playOrder.setText("循环播放▼");
						break;
					case R.id.playorder_random: //随机播放
						btn_playOrder.setText("随机播放▼");
						break;
				}
				return false;
			});
			// 显示(这一行代码不要忘记了)
			popupMenu.show();
		});

		// Track skipping acts on the task in mTaskId_ProgramFile and changes no local state.
		this.findViewById(R.id.btn_programFile_previousSong).setOnClickListener(v -> {
			if (this.mTaskId_ProgramFile == -1) {
				alertInfo("无播放任务");
				return;
			}

			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				final MOther_HttpResponseResult result = requestServer.Task_PreviousTrack(this.mTaskId_ProgramFile);
				runOnUiThread(() -> {
					if (!result.errmsg.isEmpty()) {
						alertInfo(result.errmsg);
					}
					else {
						alertInfo_Success();
					}
				});
			}).start();
		});

		this.findViewById(R.id.btn_programFile_nextSong).setOnClickListener(v -> {
			if (this.mTaskId_ProgramFile == -1) {
				alertInfo("无播放任务");
				return;
			}

			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				final MOther_HttpResponseResult result = requestServer.Task_NextTrack(this.mTaskId_ProgramFile);
				runOnUiThread(() -> {
					if (!result.errmsg.isEmpty()) {
						alertInfo(result.errmsg);
					}
					else {
						alertInfo_Success();
					}
				});
			}).start();
		});

		this.findViewById(R.id.btn_programFile_clearSelection).setOnClickListener(v -> {
			// Replaces the saved selection and unchecks every shown row; the select-all label is
			// reset only when rows exist.
			this.mIds_ProgramFile = new ArrayList<String>();
			if (this.dataList_ProgramFile != null && this.dataList_ProgramFile.size() != 0) {
				for (int i = 0; i < this.dataList_ProgramFile.size(); ++i) {
					this.dataList_ProgramFile.get(i).isChecked = false;
				}
				this.adapter_programFile.notifyDataSetChanged();
				
				this.tv_selectAll_programFile.setText("全选");
			}
		});

		this.findViewById(R.id.btn_programFile_refresh).setOnClickListener(v -> {
			// Reloading the folder also discards the saved file selection.
			reload_DataList(1);
			alertInfo("操作成功");
		});
	}
	
	/**
	 * Starts a live broadcast. It asks the server for a real-time task using the recorder's sample
	 * rate, then points the recorder's socket URL at that task and starts recording.
	 */
	private void voiceBroadcast_Start() {
		String targetIds = GetCheckedIds(0);
		if (Utils.isNullOrEmpty(targetIds)) {
			alertInfo("请在【运行状态】标签下方选择终端");
			return;
		}
		
		new Thread(() ->  {
			RequestServer requestServer = new RequestServer(this.global.config);
			final MOther_HttpResponseResult result = requestServer.Start_RealTimeBroadcast(targetIds, AudioRecordManager.SAMPLE_RATE_HERTZ, false, 0);
			runOnUiThread(() -> {
				if (!result.errmsg.isEmpty()) {
					alertInfo(result.errmsg);
				}
				else {
					MOther_TaskStart_Result resultData = Utils.fromJson(Utils.toJson(result.result), MOther_TaskStart_Result.class);
					this.mTaskId_RealtimeBroadcast = resultData.taskId;
					alertInfo_Success();

					final Button btn = findViewById(R.id.btn_runingStatus_voiceBroadcast);
					btn.setText("停止广播");
					
					// The recorder instance is fetched once and reused for later broadcasts.
					if (this.mManager == null) {
						this.mManager = AudioRecordManager.getInstance();
					}
					//输出PCM音频到接口                        
					this.mManager.mSocketUrl = ConfigHelper.getSocketUrl(this) + String.format("/pcm?isFromApp=true&token=%s&taskId=%d", Application_Global.token, this.mTaskId_RealtimeBroadcast);
					// Recording starts only after the URL is set, because the URL carries the
					// login token and the new task id.
					mManager.startRecord();
				}
			});
		}).start();
	}

	/**
	 * Request code for the microphone permission; onRequestPermissionsResult acts only on this
	 * code.
	 */
	private final int REQUEST_CODE_AudioRecord = 1001;

	//权限处理
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_AudioRecord) {
			// An empty grantResults array counts as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				alertInfo("授权成功");
				this.voiceBroadcast_Start();  //语音广播开始
			}
			else {
				//提示用户，并退出当前操作
				alertInfo("未授权访问麦克风，操作终止。");
			}
		}
	}

	/**
	 * Ends a live broadcast: resets the button text, asks the server to stop on a worker thread,
	 * stops the recorder and unchecks the terminal rows. It is also called by the socket handler
	 * when an abort push arrives.
	 */
	private void voiceBroadcast_Stop() {
		Button btn = findViewById(R.id.btn_runingStatus_voiceBroadcast);
		runOnUiThread(() -> 
			btn.setText("语音广播")
		);

		// The server stop is sent only while a task id is held; the recorder and selection are
		// reset either way.
		if (this.mTaskId_RealtimeBroadcast > -1) {
			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				// Called with task id -1 and type 3. The field is cleared on this thread after the
				// call returns.
				requestServer.Task_Stop(-1, 3, "");

				this.mTaskId_RealtimeBroadcast = -1;
			}).start();
		}
		if (this.mManager != null) {
			this.mManager.stopRecord();
		}

		this.clearSelection(0);
	}
	
	/**
	 * Index of the visible tab, read by the header refresh button.
	 */
	private int _tabIndex = 0;
	/**
	 * Greys every tab title and hides every panel, then shows and highlights the chosen tab and
	 * loads its list if it is not cached. An index outside 0 to 2 leaves every panel hidden.
	 */
	private void tabChanged(int theTabIndex) {
		this.tv_runingStatus.setTextColor(Color.parseColor("#666666"));
		this.tv_programFile.setTextColor(Color.parseColor("#666666"));
		this.tv_tts.setTextColor(Color.parseColor("#666666"));
		this.ll_runingStatus.setVisibility(View.GONE);
		this.ll_programFile.setVisibility(View.GONE);
		this.ll_tts.setVisibility(View.GONE);
		
		this._tabIndex = theTabIndex;
		switch (theTabIndex) {
			case 0: //运行状态
				this.ll_runingStatus.setVisibility(View.VISIBLE);
				this.tv_runingStatus.setTextColor(Color.parseColor("#00ADEA"));
				this.load_dataList(this._tabIndex);
				break;
			case 1: //节目文件
				this.ll_programFile.setVisibility(View.VISIBLE);
				this.tv_programFile.setTextColor(Color.parseColor("#00ADEA"));
				this.load_dataList(this._tabIndex);
				break;
			case 2: //文字转语音
				this.ll_tts.setVisibility(View.VISIBLE);
				this.tv_tts.setTextColor(Color.parseColor("#00ADEA"));
				this.load_dataList(this._tabIndex);
				break;
		}
	}

	/**
	 * null means the list is not loaded. load_dataList skips a tab whose list is non-null, and
	 * reload_DataList sets it to null to force a fetch.
	 */
	private List<MOther_Terminal_item> dataList_RuningStatus = null;
	private List<MOther_ProgramFile_item> dataList_ProgramFile = null;
	private List<MOther_TTS_item> dataList_TTS = null;
	private Adapter_RunningStatus adapter_runningStatus;
	private Adapter_ProgramFile adapter_programFile;
	private Adapter_TTS adapter_tts;
	/**
	 * Fetches one tab's list on a worker thread, stores it in the cache field there, and builds a
	 * fresh adapter on the UI thread.
	 */
	private void load_dataList(int theTabIndex) {
		if (theTabIndex == 0) {   //运行状态
			if (this.dataList_RuningStatus != null) { //已加载
				return;
			}

			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				// Stores the response in the cache field and keeps a final copy for the UI lambda.
				final List<MOther_Terminal_item> dataList = this.dataList_RuningStatus = requestServer.GetDataList_RunStatus(this.mPartitionId);
				runOnUiThread(() -> {
					adapter_runningStatus = new Adapter_RunningStatus(this, dataList, R.layout.childitem_runningstatus);
					adapter_runningStatus.setOnClickListener(new Adapter_RunningStatus.SetOnClickListener() {
						@Override
						public void myTextViewClick(Adapter_RunningStatus.ViewHolder holder, MOther_Terminal_item _item, TextView txv) {
							tv_click(holder, _item, txv);
						}
					});

					listView_runingStatus.setEmptyView(findViewById(R.id.ll_listview_empty_runingStatus));
					listView_runingStatus.setAdapter(adapter_runningStatus);

					// The action buttons show only when at least one terminal is listed; a null
					// response counts as empty.
					findViewById(R.id.table_btns_runingStatus).setVisibility(
						dataList == null || dataList.size() == 0 ? View.GONE : View.VISIBLE
					);
				});
			}).start();
		}
		else if (theTabIndex == 1) { //节目文件
			if (this.dataList_ProgramFile != null) { //已加载
				return;
			}

			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				final List<MOther_ProgramFile_item> dataList = this.dataList_ProgramFile = requestServer.GetDataList_ProgramFile(this.mParentId);
				
				//勾选已选项目
				if (this.mIds_ProgramFile != null && this.mIds_ProgramFile.size() > 0) {
					// Rows whose id is already in mIds_ProgramFile come back checked.
					if (dataList != null && dataList.size() > 0) {
						for (int i = 0; i < dataList.size(); ++i) {
							if (this.mIds_ProgramFile.contains(dataList.get(i).id)) {
								dataList.get(i).isChecked = true;
							}
						}
					}
				}
				
				runOnUiThread(() -> {
					adapter_programFile = new Adapter_ProgramFile(this, dataList, R.layout.childitem_programfile);
					adapter_programFile.setOnClickListener(new Adapter_ProgramFile.SetOnClickListener() {
						@Override
						public void fileName_Click(Adapter_ProgramFile.ViewHolder holder, MOther_ProgramFile_item _item) {
							// A folder becomes the new mParentId and the list reloads. A file
							// opens an audition dialog whose URL is built from the domain,
							// /localfile/program and the file's full name.
							if (_item.isDir) {
								mParentId = _item.id;
								reload_DataList(1);
							}
							else {
								Dialog_Audition dialog_audition = new Dialog_Audition(Activity_Index.this, R.layout.dialog_audition,
									_item.fileName, global.config.domain + "/localfile/program" + _item.fullName,
									_item.extend_PlayTotalTime
								);
								// Any callback from the dialog simply closes it.
								dialog_audition.setOnCallbackListener((flag, val1, val2) -> dialog_audition.closeDialog());
								dialog_audition.show();
							}
						}

						@Override
						public void cbx_Changed(Adapter_ProgramFile.ViewHolder holder, MOther_ProgramFile_item _item) {
							// Keeps mIds_ProgramFile in step with each checkbox, without duplicate
							// ids.
							if (_item.isChecked) {
								if (!mIds_ProgramFile.contains(_item.id)) {
									mIds_ProgramFile.add(_item.id);
								}
							}
							else {
								if (mIds_ProgramFile.contains(_item.id)) {
									mIds_ProgramFile.remove(_item.id);
								}
							}
						}
					});

					listView_programFile.setEmptyView(findViewById(R.id.ll_listview_empty_programFile));
					listView_programFile.setAdapter(adapter_programFile);
					findViewById(R.id.table_btns_programFile).setVisibility(
						dataList == null || dataList.size() == 0 ? View.GONE : View.VISIBLE
					);
				});
			}).start();

			//当前路径
			new Thread(() -> {
				// The path label is fetched on its own thread in parallel with the list, so either
				// may arrive first.
				RequestServer requestServer = new RequestServer(this.global.config);
				final String val = requestServer.GetPath(this.mParentId);
				runOnUiThread(() -> 
					tv_programFile_path.setText("当前位置：" + val)
				);
			}).start();
		}
		else if (theTabIndex == 2) { //文字转语音
			if (this.dataList_TTS != null) { //已加载
				return;
			}

			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				// Row actions arrive as the row's text label: broadcast, details or stop.
				final List<MOther_TTS_item> dataList = this.dataList_TTS = requestServer.GetDataList_TTS();
				runOnUiThread(() -> {
					adapter_tts = new Adapter_TTS(this, dataList, R.layout.childitem_tts);
					adapter_tts.setOnClickListener((holder, id, action, position) -> {
						switch (action) {
							case "广播":
								String terminalIds = GetCheckedIds(0);
								if (Utils.isNullOrEmpty(terminalIds)) {
									alertInfo("请在【运行状态】标签下方选择终端");
									return;
								}

								new Thread(() -> {
									if (this.mTaskId_TTS > -1) {  //如果有正在播放的任务，需要先停止
										// A TTS task that is still playing is stopped before the new
										// one starts, on this worker thread.
										RequestServer server = new RequestServer(global.config);
										server.Task_Stop(this.mTaskId_TTS, 11, "");
									}

									RequestServer requestServer2 = new RequestServer(this.global.config);
									// Task type 11 with this item's id and the checked terminals.
									// On success, the row label becomes the stop text and the task
									// id is kept for the next broadcast and for onDestroy.
									final MOther_HttpResponseResult result = requestServer2.Task_Start(11, id, terminalIds, 0);
									if (!result.errmsg.isEmpty()) {
										runOnUiThread(() -> alertInfo(result.errmsg));
									}
									else {
										// The row text is changed on the worker thread, and the
										// adapter is notified afterwards on the UI thread.
										dataList.get(position).broadcast_Text = "停止广播";
										runOnUiThread(() -> {
											alertInfo_Success();
											adapter_tts.notifyDataSetChanged();
										});

										MOther_TaskStart_Result data = Utils.fromJson(Utils.toJson(result.result), MOther_TaskStart_Result.class);
										this.mTaskId_TTS = data.taskId;
									}
								}).start();
								break;
							case "详情":
								// Details opens another screen with the item id; no server call is
								// made here.
								Intent intent = new Intent(this, Activity_TTS_Details.class);
								intent.putExtra("id", id);
								startActivity(intent);
								break;
							case "停止广播":
								new Thread(() -> {
									RequestServer requestServer2 = new RequestServer(this.global.config);
									// Stops by item id with task id -1 and type 11. The row label
									// returns to the broadcast text even when the server reports
									// an error, while mTaskId_TTS is cleared only on success.
									final MOther_HttpResponseResult result = requestServer2.Task_Stop(-1, 11, id);
									dataList.get(position).broadcast_Text = "广播";
									runOnUiThread(() -> {
										if (!result.errmsg.isEmpty()) {
											alertInfo(result.errmsg);
										}
										else {
											alertInfo_Success();
											adapter_tts.notifyDataSetChanged();

											this.mTaskId_TTS = -1;
										}
									});
								}).start();
								break;
						}
					});

					listView_tts.setEmptyView(findViewById(R.id.ll_listview_empty_tts));
					listView_tts.setAdapter(adapter_tts);
				});
			}).start();
		}
	}

	/**
	 * Drops a tab's cache and loads it again. It is called from worker threads as well, so label
	 * changes are posted to the UI thread. For tab 1, the saved file selection is also discarded.
	 */
	final void reload_DataList(final int tabIndex) {
		if (tabIndex == 0) {   //运行状态
			this.dataList_RuningStatus = null;

			runOnUiThread(() ->
				this.tv_selectAll_RuningStatus.setText("全选")
			);
		}
		else if (tabIndex == 1) { //节目文件
			this.mIds_ProgramFile = new ArrayList<String>();
			this.dataList_ProgramFile = null;

			runOnUiThread(() ->
				this.tv_selectAll_programFile.setText("全选")
			);
		}
		else if (tabIndex == 2) { //文字转语音
			this.dataList_TTS = null;
		}

		this.load_dataList(tabIndex);
	}
	
	/**
	 * Handles a tap on a terminal row's text. Only the partition-status text acts, opening a
	 * dialog for that terminal; the dialog is kept so that socket pushes for the same terminal can
	 * update its status.
	 */
	final void tv_click(Adapter_RunningStatus.ViewHolder holder, MOther_Terminal_item _item, TextView txv) {
		String type = txv.getText().toString();
		switch (type) {
			case "分区器状态":
				mDialog_ChildPartition = new Dialog_ChildPartition(this, R.layout.dialog_childpartition, _item.id);
				mDialog_ChildPartition.show();
				break;
		}
	}

	/**
	 *
	 * @param theTabIndex 0:运行状态  1：节目文件
	 * @return 已勾选项目的id，以逗号分隔
	 */
	private String GetCheckedIds(int theTabIndex) {
		// Example: rows a, b and c with a and c checked yield "a,c". No checked rows, no list, or
		// an index other than 0 or 1 yields an empty string, which callers treat as no selection.
		List<String> arr = new ArrayList<String>();
		switch (theTabIndex) {
			case 0: //运行状态
				if (this.dataList_RuningStatus != null && this.dataList_RuningStatus.size() > 0) {
					for (int i = 0; i < this.dataList_RuningStatus.size(); ++i) {
						if (this.dataList_RuningStatus.get(i).isChecked) {
							arr.add(this.dataList_RuningStatus.get(i).id);
						}
					}
				}
				break;
			case 1: //节目文件
				if (this.dataList_ProgramFile != null && this.dataList_ProgramFile.size() > 0) {
					for (int i = 0; i < this.dataList_ProgramFile.size(); ++i) {
						if (this.dataList_ProgramFile.get(i).isChecked) {
							arr.add(this.dataList_ProgramFile.get(i).id);
						}
					}
				}
				break;
		}

		return String.join(",", arr);
	}

	/**
	 * Unchecks every row of a tab and resets its select-all label. The work is posted to the UI
	 * thread, so worker threads can call it.
	 */
	private void clearSelection(final int tabIndex) {
		runOnUiThread(() -> {
			if (tabIndex == 0) {   //运行状态
				if (this.dataList_RuningStatus != null && this.dataList_RuningStatus.size() > 0) {
					for (int i = 0; i < this.dataList_RuningStatus.size(); ++i) {
						this.dataList_RuningStatus.get(i).isChecked = false;
					}

					adapter_runningStatus.notifyDataSetChanged();
				}

				this.tv_selectAll_RuningStatus.setText("全选");
			}
			else if (tabIndex == 1) { //节目文件
				if (this.dataList_ProgramFile != null && this.dataList_ProgramFile.size() > 0) {
					for (int i = 0; i < this.dataList_ProgramFile.size(); ++i) {
						this.dataList_ProgramFile.get(i).isChecked = false;
					}

					adapter_runningStatus.notifyDataSetChanged();
					this.mIds_ProgramFile = new ArrayList<String>();
				}

				this.tv_selectAll_programFile.setText("全选");
			}
		});
	}


	//region 终端操作

	private int mTaskId_RealtimeBroadcast = -1;
	/**
	 * These task ids, like mTaskId_RealtimeBroadcast above, use -1 for no task; a started task's
	 * id from the server replaces it.
	 */
	private int mTaskId_ProgramFile = -1;
	/**
	 * Ids of the checked program files; reload_DataList(1) and the clear button replace it with a
	 * new empty list.
	 */
	List<String> mIds_ProgramFile = new ArrayList<String>();
	/**
	 * An empty mPartitionId means all partitions; an empty mParentId is the folder shown before
	 * any folder is opened.
	 */
	String mPartitionId = "", mParentId = "";

	/**
	 * Id of the last started text-to-speech task, or -1 when none is running.
	 */
	private int mTaskId_TTS = -1;
	
	//endregion

	//region 语音广播

	private AudioRecordManager mManager = null; //voiceBroadcast_start

	//endregion
	
	//region 分区器状态
	
	private Dialog_ChildPartition mDialog_ChildPartition = null;
	
	//endregion
	
	//region 添加Socket
	private JWebSocketClient mSocket = null;  //socket

	/**
	 * Built once in listener_Socket with the login token and reused for every reconnect of this
	 * instance.
	 */
	private String mSocketUrl;
	/**
	 * Time of the last open or message; the watchdog reconnects once this is more than 10 s old.
	 */
	private Date mLastDate_ReceiveSocket = new Date();

	/**
	 * Sends stop requests for any tasks still running, on threads that are not awaited, stops the
	 * recorder, and then closes the socket.
	 */
	@Override
	protected void onDestroy() {
		//关闭音频
		if (this.mTaskId_RealtimeBroadcast > -1) {
			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				requestServer.Task_Stop(this.mTaskId_RealtimeBroadcast,0,"");
			}).start();
		}
		if (this.mManager != null) {
			this.mManager.stopRecord();
		}

		//终止节目文件播放
		if (this.mTaskId_ProgramFile > -1) {
			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				requestServer.Task_Stop(this.mTaskId_ProgramFile,0,"");
			}).start();
		}
		
		//终止广播
		if (this.mTaskId_TTS > -1) {
			new Thread(() -> {
				RequestServer requestServer = new RequestServer(this.global.config);
				requestServer.Task_Stop(this.mTaskId_TTS,0,"");
			}).start();
		}

		// The socket closes before super.onDestroy. The timer loop ends itself on its next tick,
		// because isDestroyed is then true.
		this.closeSocket();

		super.onDestroy();
	}
	
	//endregion

	//region Socket

	private void listener_Socket() {
		this.mSocketUrl = ConfigHelper.getSocketUrl(this) + String.format("/conn?isFromApp=true&token=%s", Application_Global.token);

		// Created on the UI thread, so each tick, including connect and heartbeat, runs there.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isDestroyed()) { //页面关闭后不再重连
					return;
				}
				//未连接或超过10秒未收到消息时重新连接
				if (mSocket == null || new Date().getTime() - mLastDate_ReceiveSocket.getTime() > 10000) {
					// Example: the last message came at t=0 and this tick is at t=12 s. 12000 ms >
					// 10000 ms, so the old client is closed and a new one replaces it.
					closeSocket();
					// An anonymous subclass records liveness and passes each incoming text to the
					// UI thread.
					mSocket = new JWebSocketClient(URI.create(mSocketUrl)) {
						@Override
						public void onOpen(ServerHandshake handshakedata) {
							// An opened socket counts as alive too, until its heartbeats are answered.
							mLastDate_ReceiveSocket = new Date();
						}

						@Override
						public void onMessage(String message) {
							mLastDate_ReceiveSocket = new Date();
							runOnUiThread(() -> doAction_SocketMessage(message));
						}
					};
					try {
						// Connects on the client's own thread, so the UI thread never waits for the
						// server. A failure is ignored and a later tick tries again.
						mSocket.connect();
					}
					catch (Exception e) {
					}
				}
				//定时发送心跳消息
				sendSocketMsg("{platform:1,from:'" + Application_Global.token + "'}");
				// A heartbeat carrying the token is sent on every tick and dropped while the
				// socket is not open. The loop then reschedules itself every 3000 ms, and only the
				// isDestroyed check ends it.
				handler.postDelayed(this, 3000);//每三秒执行一次runnable.
			}
		});
	}
	
	/**
	 * Pads the message with spaces into a fixed 1024-byte frame and sends it as text. An empty
	 * message, or a socket that is not open, sends nothing.
	 */
	private void sendSocketMsg(String msg) {
		if (Utils.isNullOrEmpty(msg)) {
			return;
		}
		if (this.mSocket == null || !this.mSocket.isOpen()) {
			return;
		}

		//补足空格到1024字节
		byte[] bytes = msg.getBytes();
		// Example: a 40-byte heartbeat fills bytes 0 to 39, and spaces (byte 32) fill 40 to 1023.
		// Bytes use the platform default charset, and the message must fit in 1024 bytes or the
		// copy loop runs past the array.
		byte[] byteGroup = new byte[1024];
		for (int i = 0; i < bytes.length; ++i) {
			byteGroup[i] = bytes[i];
		}
		for (int i = bytes.length; i < 1024; ++i) {
			byteGroup[i] = 32;
		}
		String semd = new String(byteGroup);
		try {
			this.mSocket.send(semd);
			// The log records the unpadded length.
			Utils.Log("socket_send", "length=" + bytes.length);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Closes and forgets the client. A client that is already closed stays in mSocket until the
	 * watchdog replaces it.
	 */
	public void closeSocket() {
		if (this.mSocket == null || this.mSocket.isClosed()) {
			return;
		}

		try {
			this.mSocket.close();
			// mSocket is cleared only when close does not throw.
			this.mSocket = null;
		}
		catch (Exception e) {
		}
	}

	/**
	 * Dispatches one server push by dataType. onMessage hands it to the UI thread, so the handlers
	 * may touch views and show messages.
	 */
	private void doAction_SocketMessage(String data) {
		Utils.Log("socket_receive", data);
		// This connection reply is plain text, not JSON, and needs no action.
		if (data.equals("socketConnReply")) {
			return;
		}

		MOther_Socket_Msg model = Utils.fromJson(data, MOther_Socket_Msg.class);
		switch (model.dataType) {
			case ESocketDataType.KickOut: //帐号在其他地方登录
				this.alertInfo("您的帐号在其他地方登录，您已被迫下线！");
				// 500 ms after the message is shown, the home screen is opened and the process
				// exits.
				new Handler().postDelayed(() -> {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					System.exit(0);
				}, 500);
				break;
			case ESocketDataType.AbortBroadcast:
				this.voiceBroadcast_Stop();
				break;
			// An added terminal falls through to a deleted one, and both reload the running-status
			// list.
			case ESocketDataType.DataChanged_TerminalAdded:

			case ESocketDataType.DataChanged_TerminalDeleted:
			{
				this.reload_DataList(0);
				break;
			}
			case ESocketDataType.DataChanged_Terminal:
			{
				// The payload is re-serialized from model.data.result. It is parsed as a list when
				// resultDataType is 1, otherwise as one object.
				if (model.resultDataType == 1) { //MOther_TerminalDataChanged[]
					this.doAction_DataChanged_Terminals(Utils.toJson(model.data.result));
				}
				else { //MOther_TerminalDataChanged
					this.doAction_DataChanged_Terminal(Utils.toJson(model.data.result));
				}
				break;
			}
			case ESocketDataType.ProgramManagement:
			{
				this.reload_DataList(1);
				break;
			}
			case ESocketDataType.TTSPlayFinish: { //MOther_Socket_MsgTask
				this.ttsPlay_Finish(Utils.toJson(model.data.result));
				break;
			}
			case ESocketDataType.VolumeChanged_Terminal:
			{
				this.doAction_Volume_Terminals(Utils.toJson(model.data.result));
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Parses a JSON array of terminal changes with a Gson TypeToken and applies each in order; an
	 * empty string or a null parse does nothing.
	 */
	private void doAction_DataChanged_Terminals(String result) {
		if (Utils.isNullOrEmpty(result)) {
			return;
		}
		List<MOther_TerminalDataChanged> data = Utils.fromJson(result, new TypeToken<List<MOther_TerminalDataChanged>>(){}.getType());
		if (data == null) {
			return;
		}
		data.forEach((item) -> {
			this.doAction_DataChanged_Terminal(item);
		});
	}

	/**
	 * Parses one change and hands it to the object overload, which handles a null result.
	 */
	private void doAction_DataChanged_Terminal(String result) {
		MOther_TerminalDataChanged data = Utils.fromJson(result, MOther_TerminalDataChanged.class);
		this.doAction_DataChanged_Terminal(data);
	}

	/**
	 * A change with a non-empty id only updates an open partition-status dialog for that same
	 * terminal and never touches the list. A change with an empty id is matched to a row by uId,
	 * and only the first match receives its status, volume and task fields.
	 */
	private void doAction_DataChanged_Terminal(MOther_TerminalDataChanged data) {
		if (data == null) {
			return;
		}
		
		if (!data.id.isEmpty()) {
			if (this.mDialog_ChildPartition != null && data.id.equals(this.mDialog_ChildPartition.mTerminalId)) { //分区器状态（一对一）
				if (!data.extend_ChildPartitionStatus.isEmpty()) {
					this.mDialog_ChildPartition.setStatus(data.extend_ChildPartitionStatus);
				}
			}

			return;
		}

		if (this.dataList_RuningStatus == null || this.dataList_RuningStatus.size() == 0) {
			return;
		}
		for (int i = 0; i < this.dataList_RuningStatus.size(); ++i) {
			if (this.dataList_RuningStatus.get(i).uId.equals(data.uId)) {
				this.dataList_RuningStatus.get(i).extend_status = data.extend_status;
				this.dataList_RuningStatus.get(i).volume = data.volume;
				this.dataList_RuningStatus.get(i).taskType = data.taskType;
				this.dataList_RuningStatus.get(i).taskAudioSource = data.taskAudioSource;
				this.dataList_RuningStatus.get(i).taskQty = data.taskQty;
				// Posted so that the refresh runs on the UI thread whichever thread calls this.
				runOnUiThread(() ->
					adapter_runningStatus.notifyDataSetChanged()
				);
				break;
			}
		}
	}

	/**
	 * When the server reports a finished text-to-speech task, every row with that id gets its
	 * broadcast label back; mTaskId_TTS is left unchanged.
	 */
	private void ttsPlay_Finish(String result) {
		MOther_Socket_MsgTask model = Utils.fromJson(result, MOther_Socket_MsgTask.class);
		if (model == null) {
			return;
		}
		if (this.dataList_TTS == null || this.dataList_TTS.size() == 0) {
			return;
		}
		for (int i = 0; i < this.dataList_TTS.size(); ++i) {
			if (this.dataList_TTS.get(i).id.equals(model.id)) {
				this.dataList_TTS.get(i).broadcast_Text = "广播";
				runOnUiThread(() ->
					adapter_tts.notifyDataSetChanged()
				);
			}
		}
	}

	/**
	 * Parses the same way as doAction_DataChanged_Terminals, but each entry updates only the
	 * volume.
	 */
	private void doAction_Volume_Terminals(String result) {
		if (Utils.isNullOrEmpty(result)) {
			return;
		}
		List<MOther_TerminalDataChanged> data = Utils.fromJson(result, new TypeToken<List<MOther_TerminalDataChanged>>(){}.getType());
		if (data == null) {
			return;
		}
		data.forEach((item) -> {
			this.doAction_Volume_Terminal(item);
		});
	}

	/**
	 * Copies the server's volume into the first row with the same uId, without the 0 to 16 clamp
	 * the buttons apply.
	 */
	private void doAction_Volume_Terminal(MOther_TerminalDataChanged data) {
		if (data == null) {
			return;
		}

		if (this.dataList_RuningStatus == null || this.dataList_RuningStatus.size() == 0) {
			return;
		}
		for (int i = 0; i < this.dataList_RuningStatus.size(); ++i) {
			if (this.dataList_RuningStatus.get(i).uId.equals(data.uId)) {
				this.dataList_RuningStatus.get(i).volume = data.volume;
				runOnUiThread(() ->
					adapter_runningStatus.notifyDataSetChanged()
				);
				break;
			}
		}
	}
	
	//endregion
}
