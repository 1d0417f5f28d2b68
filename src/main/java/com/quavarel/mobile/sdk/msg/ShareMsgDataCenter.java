/*
 * Keeps share messages for the logged-in user in step with the server and passes them on to
 * registered listeners. Pushed messages enter through dispatch, which caches new non-video ones in
 * the local store and hands each to every listener. A single background loader is started by
 * startWorker and paused or ended through the class monitor. On each pass it purges overdue
 * confirmation messages and pages through messages missed since the latest known send time, saving
 * them. It also raises a system notification for the saved message whose id matches the server's
 * last message id. The running flag and the loader's worker field decide which thread runs the
 * loop.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.NotificationDispatcher;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.db.ShareMsgDao;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.util.DeviceInfo;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserSession;
import com.quavarel.mobile.sdk.video.ShareMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 共享消息相关数据消息中心
 * 包括：接收推送消息、缓存消息、查询遗漏消息、保存消息
 */
public class ShareMsgDataCenter {
	/**共享消息监听者列表*/
	private static final List<ShareMsgListener> listeners = new ArrayList<ShareMsgListener>();
	/**共享消息异步执行执行查询遗漏消息任务*/
	private static final MissingMsgLoader loader = new MissingMsgLoader();
	/**
	 * Read by the loader loop on each pass; set true only by the starter thread just before the
	 * loop begins, and cleared by startWorker and stopWorker so that a waiting loop leaves once
	 * notified.
	 */
	private static boolean running = false;//是否正在后台运行
	
	/**清空所有的监听者*/
	public static void clearListeners() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	/**启动异步执行任务：查询遗漏中断消息...*/
	public static void startWorker() {
		// Without a logged-in user nothing is stopped or started, and a loop already running keeps
		// going until its own logout check.
		if(!UserSession.isLoggedIn()) {
			return;
		}
		
		// Clearing running and notifying first makes a loop waiting in run wake and exit, which
		// resets its worker field to null so the starter below can take over.
		synchronized (ShareMsgDataCenter.class) {
			running = false;
			ShareMsgDataCenter.class.notify();
		}
		
		// The starter is built with loader as its target, so super.run at the end runs the
		// loader's loop on this same thread after the hand-over checks.
		Thread starter = new Thread(loader) {
			@Override
			public void run() {
				AsyncExecutor.init();
				synchronized (loader) {
				// Polls every 5 seconds until the previous loop has cleared worker; the loader
				// monitor is held the whole time, so a second starter waits on that monitor.
				while(loader.worker != null) {//防止启动多个工作线程
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Claimed while still holding the loader lock, so the next starter sees a non-null
				// worker and keeps polling.
				loader.worker = Thread.currentThread();
				}
				
				// A further 5-second pause before running is set, so the first pass begins at
				// least 5 seconds after startWorker.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ShareMsgDataCenter.running = true;
				super.run();
			}
		};
		starter.start();
	}
	
	/**
	 * Only clears the flag and wakes a waiting loop; a pass already in progress finishes its work
	 * before the loop condition is checked again.
	 */
	public static void stopWorker() {
		synchronized (ShareMsgDataCenter.class) {
			running = false;
			ShareMsgDataCenter.class.notify();
		}
	}
	
	/**
	 * Cuts the current 30-second wait short so the loader starts its next pass at once; running is
	 * left unchanged, so a stopped loop is not revived.
	 */
	public static void wakeWorker() {
		synchronized (ShareMsgDataCenter.class) {
			ShareMsgDataCenter.class.notify();
		}
	}

	/**添加一个新的共享消息监听者*/
	public static void addListener(ShareMsgListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**删除某个共享消息监听者*/
	public static void removeListener(ShareMsgListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	/**给所有的共享消息监听者分发一批消息数据*/
	public static void dispatchBatch(List<ShareMsg> shareMsgs) {
		// A null or empty batch reaches no listener.
		if(shareMsgs==null || shareMsgs.size()<=0) {
			return;
		}

		// Listeners run while the list lock is held, so another thread adding or removing a
		// listener waits until this dispatch finishes.
		synchronized(listeners) {
			for(ShareMsgListener listener : listeners) {
				if(listener != null) {
					listener.onMessages(shareMsgs);
				}
			}
		}
	}
	
	/**给所有的基本消息监听者分发各种正常的基本消息数据(非视频消息)*/
	public static void dispatch(ShareMsg shareMsg) {
		ShareMsgDao dao = ShareMsgDao.getInstance();
		
		// A message without a type is logged and dropped before any store access.
		if(shareMsg == null || shareMsg.type == null) {
			Log.e("ShareMsgDataCenter", "出错了");
			return;
		}
		
		//如果不是视频流请求类型(即其他非视频类型的各种共享基本消息类型)
		if(!ShareMsgDao.isVideoType(shareMsg.type)) {
			// A message whose msg_id is already stored for this mobile is neither inserted nor
			// allowed to advance the saved last-message time, yet listeners below still get it;
			// video-type messages skip both storing and listeners.
			if(!dao.hasMsg(shareMsg.msg_id, UserSession.getUserInfo().getMobile())) {//是否本地数据库已存在此消息
				ShareMsgUtil.saveLastMsgTime(shareMsg.send_time);//记录遗漏消息查询的开始时间（最后一条消息的发送时间）
				dao.insertMsg(shareMsg, UserSession.getUserInfo());//缓存消息
			}
			
			synchronized(listeners) {
				for(ShareMsgListener listener : listeners) {
					if(listener != null) {
						listener.onMessage(shareMsg);
					}
				}
			}
		}
	}
	
	/**
	 * 共享消息异步执行处理黑盒返回的遗漏消息
	 */
	private static class MissingMsgLoader implements Runnable {
		/**
		 * Set by the starter before the loop and again at the start of run, then reset to null
		 * when run returns; the starter waits for null so a new loop begins only after the old one
		 * ends.
		 */
		volatile Thread worker = null;
		private boolean enabled = true;
		/**
		 * A page whose share count equals this value counts as full and makes loadMissingMsg
		 * request the next page.
		 */
		private final int shareLimit = 20;
		/**
		 * Same full-page test for the system message count.
		 */
		private final int sysLimit = 20;
		private int defaultSpan = 7;//没收到过消息时, 默认搜索的天数
		/**
		 * Set by storeMessages to the saved message whose msg_id equals the server's
		 * last_share_msg_id; kept across pages and calls until loadMissingMsg handles it.
		 */
		private ShareMsg pendingMsg;//需要发送到通知栏的遗漏消息
		
		/**
		 * Assigned at the start of run; fetchPendingTypes and loadMissingMsg rely on it being set
		 * first.
		 */
		ShareMsgDao msgStore;
		
		/**查询当前用户需要检查是否过期的消息*/
		private List<ShareMsg> fetchPendingTypes() {
			// Returns the current user's stored bp.confirm and weight.confirm messages, which run
			// then checks for expiry; with no current user, an empty list.
			List<ShareMsg> pendingMsgs = new ArrayList<ShareMsg>();
			List<String> filterTypes = new ArrayList<String>();
			filterTypes.add("bp.confirm");
			filterTypes.add("weight.confirm");
			
			//没有当前用户时返回空列表
			UserInfo curr = UserSession.getUserInfo();
			if(curr == null)
				return pendingMsgs;
			
			return msgStore.queryMsgsByTypes(curr.getMobile(), filterTypes);
		}
		
		@Override
		public void run() {
			worker = Thread.currentThread();
			msgStore = ShareMsgDao.getInstance();
			UserInfo curr;
			// Each pass purges overdue confirmation messages, fetches missed messages since the
			// latest known time, then waits; a logout or a cleared running flag ends the loop.
			while(running && UserSession.isLoggedIn()) {
				List<ShareMsg> overdue = new ArrayList<ShareMsg>();
				List<ShareMsg> pendingMsgs = fetchPendingTypes();
				if(pendingMsgs != null) {
					for(int i=0; i<pendingMsgs.size(); i++) {
						ShareMsg pendingMsg = pendingMsgs.get(i);
						if(ShareMsgUtil.isOverdue(pendingMsg)) {
							overdue.add(pendingMsg);
						}
					}
				}
				
				if(overdue.size() > 0) {
					for(int i = overdue.size()-1; i>=0; i--) {//从最后向前删除消息
						ShareMsg od = overdue.get(i);
						// Each delete result is only logged; the batch below is sent whether or
						// not the delete succeeded.
						boolean ok = msgStore.deleteMsg(od);
						LogManager.debug("ShareMsgDataCenter", "delOverdueMsg 删除过期消息[" + od._id + ", " + od.type + ", " + od.msg_id + "], 删除结果=" + ok);
					}
					
					// Listeners learn of the removed messages through onMessages.
					dispatchBatch(overdue);
				}
				
				curr = UserSession.getUserInfo();
				if(curr.isLogined()) {
					// The start time is picked through DeviceInfo.latestTime from the store's
					// newest send time for this home and mobile and the saved last-message time.
					String lastTime = DeviceInfo.latestTime(new String[] {ShareMsgUtil.normalizeTime(msgStore.getLatestSendTime(curr.getHomeId() , curr.getMobile())) ,  ShareMsgUtil.getLastMsgTime(curr.getMobile())});
					LogManager.debug("ShareMsgDataCenter", "getLastMsgTime() 收到过的最后消息的时间=" + lastTime);
					// With neither time known, the search starts defaultSpan (7) days back.
					if(TextUtils.isEmpty(lastTime)) {
						lastTime = DeviceInfo.daysAgo(defaultSpan);//默认去查询7天的数据
					}
					
					// Errors from the fetch are logged so that one bad pass does not end the loop.
					try {
						loadMissingMsg(lastTime);
					} catch (Exception e) {
						LogManager.error("ShareMsgDataCenter", e);
					}
				} else {
					break;
				}
				
				if(!UserSession.isLoggedIn()) {//已注销，跳出后台运行线程
					break;
				}
				
				synchronized (ShareMsgDataCenter.class) {
					try {
						// Waiting releases the class monitor, so stopWorker, wakeWorker or
						// startWorker can end it early with notify; otherwise the next pass starts
						// after 30,000 ms.
						ShareMsgDataCenter.class.wait(30 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			worker = null;
		}
		
		/**
		 * 查询遗漏消息
		 * @param seq 查询的起始消息时间
		 */
		public CommandResult loadMissingMsg(String seq) {
			LogManager.info("ShareMsgDataCenter", "startLoadMissingMsg() 开始-查询遗漏消息……");
			
			CommandResult cr = new CommandResult();
			// Stays -1 only if the page map carries no ret entry; any exception thrown in this
			// method sets 652.
			cr.code = -1;
			
			int page = 1;
			// Holds the start time of the latest follow-up page; empty before the first one. It
			// both stops paging when the server repeats a last_time and serves as the saved resume
			// point.
			String temp_time = "";
			try {
				Map<String, Object> map = queryMissingPage(seq);
				QueryResult queryResult = new QueryResult(map);
				cr.code = queryResult.ret;
				if(!cr.isSuccess()) {
					LogManager.info("ShareMsgDataCenter", "startLoadMissingMsg() " + page + " 查询遗漏消息异常ret=" + cr.code);
					return cr;
				}else {
					String curr_last_time = queryResult.lastTime;
					int handle_share_count = queryResult.handleShareCount;
					int handle_sys_count = queryResult.handleSysCount;
					int share_count = queryResult.shareCount;
					int sys_count = queryResult.sysCount;
					LogManager.info("ShareMsgDataCenter", "startLoadMissingMsg() " + page + " 查询遗漏消息" 
										+ "temp_time=" + temp_time 
										+ ", curr_last_time=" + curr_last_time
										+ ", handle_share_count=" + handle_share_count
										+ ", handle_sys_count=" + handle_sys_count
										+ ", share_count=" + share_count
										+ ", sys_count=" + sys_count);

					int cur_handle_share_count = handle_share_count;
					int cur_handle_sys_count = handle_sys_count;
					
					//上一页取满时继续查询下一页
					while(
							   (curr_last_time != null) && (!curr_last_time.equals("")) && !curr_last_time.equals(temp_time)
							&& (
									(share_count == shareLimit)
								 || (sys_count == sysLimit)
								 )
						  ) {
						// Example: page 1 returns share_count 20 and last_time T1, which differs
						// from the empty temp_time, so page 2 is requested from T1 with temp_time
						// T1. If it returns 8 share and 3 system messages the loop stops, as it
						// does when the next last_time is empty or equals T1 again.
						++page;
						temp_time = curr_last_time;
						
						map = queryMissingPage(curr_last_time);
					    queryResult = new QueryResult(map);
						cr.code = queryResult.ret;
						if(!cr.isSuccess()) {
							LogManager.info("ShareMsgDataCenter", "startLoadMissingMsg() " + page + " 查询遗漏消息异常ret=" + cr.code);
							// A failed follow-up page ends paging but not the method: the pending
							// message and the saved time below are still processed, and cr keeps
							// the failure code.
							break;
						}
						
						curr_last_time = queryResult.lastTime;
						cur_handle_share_count = queryResult.handleShareCount;
						cur_handle_sys_count = queryResult.handleSysCount;
						share_count = queryResult.shareCount;
						sys_count = queryResult.sysCount;
						
						// Handled counts are summed over all pages, while share_count and
						// sys_count keep only the latest page's values for the loop test.
						handle_share_count += cur_handle_share_count;
						handle_sys_count += cur_handle_sys_count;
						
						LogManager.info("ShareMsgDataCenter", "startLoadMissingMsg() " + page + " 查询遗漏消息" 
								+ "temp_time=" + temp_time 
								+ ", curr_last_time=" + curr_last_time
								+ ", handle_share_count=" + handle_share_count
								+ ", handle_sys_count=" + handle_sys_count
								+ ", share_count=" + share_count
								+ ", sys_count=" + sys_count);
					}
					
					// The pending message is handled only when this call stored at least one
					// message; otherwise pendingMsg is kept for a later call.
					if(handle_share_count > 0) {
						if(pendingMsg != null) {//如果存在一条需要向通知栏发送的PUSH消息,则需要发送
							Log.w("startLoadMissingMsg", "发现需要生成通知栏消息的遗漏消息:" + pendingMsg.toString());
							// dispatch stores the message only if the store lacks it, and hands it
							// to every listener before the type-specific notification.
							dispatch(pendingMsg);
							// Type "10" builds a one-item found-device message, sends it in the
							// notification bundle as a parcelable list and passes it to DeviceMgr.
							if("10".equals(pendingMsg.type)) {
								DumbDevFoundMsg devMsg = new DumbDevFoundMsg();
								
								devMsg.setTransId(pendingMsg.trans_id);
								devMsg.setDevName(pendingMsg.dev_name);
								devMsg.setDevType(pendingMsg.dev_type);
								
								// A product_code that is not an integer throws here; the outer
								// catch sets code 652 and skips both clearing pendingMsg and
								// saving the resume time.
								devMsg.setProductCode(Integer.valueOf(pendingMsg.product_code));
								devMsg.setChipId(pendingMsg.chip_id);
								devMsg.setTitle(pendingMsg.title);
								devMsg.setContent(pendingMsg.getShowingMsgContent());
								
								devMsg.setTime(DeviceInfo.parseDate(pendingMsg.send_time));
								devMsg.devAddr = pendingMsg.dev_addr;
								
								Bundle bundle = new Bundle();
								ArrayList<DumbDevFoundMsg> foundMsgs = new ArrayList<DumbDevFoundMsg>();
								foundMsgs.add(devMsg);
								bundle.putParcelableArrayList("DumbDevFoundMsgList", foundMsgs);
								NotificationDispatcher.sendNotification(SdkManager.getContext(), "com.quavarel.mobile.Action_NewDevice_Message", pendingMsg.title, pendingMsg.getShowingMsgContent(), bundle);//通知用户发现了新设备
								DeviceMgr.notifyNewDevFoundMsgReceived(devMsg);//给感兴趣的设备管理监听者发送NEW DEV FOUND数据
							} else if("security_state_msg".equals(pendingMsg.type) || "sos".equals(pendingMsg.type)) {//安防或SOS消息，发送到通知栏
								long timeNow = DeviceInfo.currentTime();
								long msgTime = DeviceInfo.parseTime(!TextUtils.isEmpty(pendingMsg.create_time) ?
										pendingMsg.create_time : pendingMsg.send_time);//预警生成时间
								// The time comes from create_time when present, else send_time; a
								// time that parses to 0 raises nothing.
								if(msgTime != 0) {
									// Example: a message 200 seconds old exceeds the 180,000 ms
									// limit and raises no notification or alarm.
									if(timeNow - msgTime < 3 * 60 * 1000) {//只显示3分钟内的消息
										NotificationDispatcher.sendNotification(SdkManager.getContext(), "sos".equals(pendingMsg.type) ? "com.quavarel.mobile.Action_SOS_Message" : "com.quavarel.mobile.Action_Security_Message", pendingMsg.title, pendingMsg.getShowingMsgContent());
										
										//报警通知(布防失败、报警、防拆等)
										if("security_state_msg".equals(pendingMsg.type)) {
											//触发报警数据封装, 传出该信息
											Device dev = DeviceMgr.getDumbDeviceByAddr(pendingMsg.dev_addr);
											// The alarm goes to SecurityMgr only when a device
											// with that address is known; the notification above
											// is sent regardless.
											if(dev != null) {
												AlarmTriggerMsg alarmMsg = new AlarmTriggerMsg();
												alarmMsg.setDevId(dev.getId());
												alarmMsg.setTitle(pendingMsg.title);
												alarmMsg.setContent(pendingMsg.getShowingMsgContent());
												
												alarmMsg.setTime(new Date(msgTime));
												SecurityMgr.notifyAlarmOccur(alarmMsg);
											}
										}
									}
								}
							}else {
								//其他消息显示到通知栏
								NotificationDispatcher.sendNotification(SdkManager.getContext(),
																		"com.quavarel.mobile.Action_Common_Message",
																		pendingMsg.title, pendingMsg.getShowingMsgContent());
							}
						}
						// Cleared whether or not a pending message existed, so a match is handled
						// at most once.
						pendingMsg = null;
					}
					
					LogManager.debug("ShareMsgDataCenter", "handle_share_count=" + handle_share_count + ", handle_sys_count=" + handle_sys_count + ", share_count=" + share_count + ", sys_count=" + sys_count);
					
					UserInfo curr = UserSession.getUserInfo();
				
					// The next resume point is picked through DeviceInfo.latestTime from temp_time
					// and the store's newest send time for this home and mobile.
					String last_time = ShareMsgUtil.normalizeTime(msgStore.getLatestSendTime(curr.getHomeId() , curr.getMobile()));
					ShareMsgUtil.saveLastMsgTime(DeviceInfo.latestTime(new String[] {temp_time ,  last_time}));//设置消息遗漏查询最后一条消息时间
					LogManager.debug("ShareMsgDataCenter", "loadShareMsg() 从数据库中查询最后消息时间last_time=" + last_time);
				}
			} catch (Exception e) {
				LogManager.error("ShareMsgDataCenter", e);
				cr.code = 652;
			}
			
			LogManager.info("ShareMsgDataCenter", "startLoadMissingMsg() 结束-查询遗漏消息……");
			
			return cr;
		}
		
		/**
		 * 查询某个seq分页指定获取的指定条数, 1:share_msg, 2:msg_count, 3:sys_count, 4:last_time
		 */
		public Map<String, Object> queryMissingPage(String seq) {
			// On failure the map holds only ret, so QueryResult leaves the counts at 0 and
			// lastTime null.
			Map<String, Object> map = new HashMap<String, Object>();
			
			//分页查询后的最后一条数据时间
			String last_time = "";
			
			try {
				CommandResult cr = ShareMsgUtil.queryMissingMsgs(seq);
				map.put("ret", cr.code);
				if(!cr.isSuccess()) {
					LogManager.error("ShareMsgDataCenter", "subLoadMissingMsg() 获取PUSH失败消息异常ret=" + cr.code);
					return map;
				}
				
				// A result that is not a HashMap, or a count that is not an Integer, throws and is
				// reported as ret 652.
				HashMap<?, ?> hashMap = (HashMap<?, ?>)cr.data;
				ArrayList<ShareMsg> shareMsgs = (ArrayList<ShareMsg>) hashMap.get("share_msg");//消息数据
				// The server key msg_count becomes share_count and last_time becomes
				// the_last_time, the keys QueryResult reads.
				int share_count = (hashMap.get("msg_count") != null)?(Integer)hashMap.get("msg_count"):0;//分享消息数量
				int sys_count = (hashMap.get("sys_count") != null)?(Integer)hashMap.get("sys_count"):0;//系统消息数量
				last_time = (hashMap.get("last_time") != null)?(String)hashMap.get("last_time"):"";//最后一条数据的时间

				String lastDbMsgId = (hashMap.get("last_share_msg_id") != null)?(String)hashMap.get("last_share_msg_id"):"";//最后一条分享消息的id
				
				int handle_share_count = 0;
				if((shareMsgs != null) && (shareMsgs.size()>0)) {
					handle_share_count = storeMessages(shareMsgs, lastDbMsgId);
				}
				
				map.put("the_last_time", last_time);
				map.put("handle_share_count", handle_share_count);
				map.put("handle_sys_count", 0);//系统消息不处理
				map.put("share_count", share_count);
				map.put("sys_count", sys_count);
			} catch (Exception e) {
				e.printStackTrace();
				LogManager.error("ShareMsgDataCenter", e);
				map.put("ret", 652);
			}
			
			return map;
		}
		/**
		 * Sorts the page with ShareMsgComparator, saves each message with a non-empty type for the
		 * current user and returns how many it saved; null or typeless entries are skipped and not
		 * counted.
		 */
		private int storeMessages(ArrayList<ShareMsg> shareMsgs, String lastDbMsgId) {
			int handle_share_count = 0;
			
			Collections.sort(shareMsgs, new ShareMsgComparator());//排序遗漏消息
			
			for(int i=0; i<shareMsgs.size(); i++) {
				ShareMsg msg = shareMsgs.get(i);
				if((msg != null) && (msg.type != null) && !msg.type.equals("")) {
					++handle_share_count;
					
					if(!msg.type.equals("user.join_home") && (lastDbMsgId != null) && !lastDbMsgId.equals("")) {//如果不是JOIN_HOME消息，才需记录最后一条PUSH消息
						// A null msg_id throws here, ending the page with ret 652 after the
						// earlier entries have already been saved.
						if(msg.msg_id.equals(lastDbMsgId)) {
							this.pendingMsg = msg;
						}
					}
					
							
					// This check only logs; the message is still saved below.
					if("null".equals(msg.trigger_type)){
						Log.w("test", "数据出错了");
					}
					
					ShareMsgUtil.saveMsg(msg, UserSession.getUserInfo());
				}
			}
			
			return handle_share_count;
		}
	}
	
	/**
	 * 定义一个类似Message的分页查询返回结果封装数据类
	 */
	private static class QueryResult {
		/**
		 * Starts at -1 and keeps it when the map is empty or lacks ret; the counts default to 0
		 * and lastTime to null.
		 */
		int ret;
		String lastTime;
		int handleShareCount;
		int handleSysCount;
		int shareCount;
		int sysCount;
		
		public QueryResult(Map<String, Object> map) {
			ret = -1;
			
			parseMap(map);
		}
		
		/**只读取map中存在的值，其余保留默认值*/
		public void parseMap(Map<String, Object> map) {
			// Missing keys keep their defaults; a value of the wrong type throws, and
			// loadMissingMsg's catch turns that into 652.
			if(map == null || map.size() == 0) {
				LogManager.error("ShareMsgDataCenter", "getResultFromMap() 输入的查询遗漏消息处理结果为空……");
				return;
			}
			
			if(map.get("ret") != null)
				ret = (Integer)map.get("ret");
			
			if(map.get("the_last_time") != null)
				lastTime = (String)map.get("the_last_time");
			
			if(map.get("handle_share_count") != null)
				handleShareCount = (Integer) map.get("handle_share_count");
			
			if(map.get("handle_sys_count") != null)
				handleSysCount = (Integer) map.get("handle_sys_count");
			
			if(map.get("share_count") != null)
				shareCount = (Integer)map.get("share_count");
			
			if(map.get("sys_count") != null)
				sysCount = (Integer)map.get("sys_count");
		}

		/**
		 * Uses the map key names rather than the field names, so log lines match the keys that
		 * queryMissingPage writes.
		 */
		public String toString() {
			String s = "ret=" + ret + ", the_last_time=" + lastTime + ", handle_share_count=" + handleShareCount + ", handle_sys_count=" + handleSysCount + ", share_count=" + shareCount + ", sys_count=" + sysCount;
			return s;
		}
	}
	
	/**
	 * 共享消息监听接口
	 */
	public interface ShareMsgListener {
		/**
		 * Called from dispatch for each non-video pushed message, including ones already stored.
		 */
		public void onMessage(ShareMsg shareMsg);
		/**
		 * Called from dispatchBatch; in this class only with the overdue confirmation messages the
		 * loader has just deleted.
		 */
		public void onMessages(List<ShareMsg> shareMsgs);
	}
}
