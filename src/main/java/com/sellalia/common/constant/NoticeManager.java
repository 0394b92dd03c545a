/*
 * Lazily created singleton that builds reminder lists from LitePal Notice rows and keeps those
 * rows up to date. Callers fill in positions, options and rights through the setters. getReminders
 * and getLoginReminders then match those against the stored notices and format text from string
 * resources. Both getters clear and refill one shared list and return that same object, so an
 * earlier result changes on the next call. Incoming data is written either directly or through the
 * Worker thread. setXqItems and addImportantItems raise volatile dirty flags that the thread polls
 * between startWorker and stopWorker or stopWithNotify.
 */
package com.sellalia.common.constant;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.paqq.R;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.PositionItem;
import com.sellalia.common.bean.Position;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.bean.ReminderItem;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class NoticeManager {
	private static final String TAG = NoticeManager.class.getSimpleName();
	/**
	 * Built on the first getInstance call; context arguments passed to later calls are ignored.
	 */
	private static NoticeManager instance;
	private SimpleDateFormat dateFormat;
	/**
	 * The only output buffer: cleared by both getters, appended to by addNoticeItem, and returned
	 * by reference.
	 */
	private ArrayList<ReminderItem> reminders = new ArrayList<>();
	/**
	 * Reused as the per-section row counter; each section resets it to zero before it starts
	 * adding rows.
	 */
	private int count = 0;
	/**
	 * Held weakly so the manager does not keep the context alive; once it is cleared, getReminders
	 * returns an empty list and addNoticeItem adds nothing.
	 */
	private WeakReference<Context> contextRef = null;
	private List<MenuItem> xqItems = new ArrayList<>();
	private List<SecurityInfo> importantItems = new ArrayList<>();
	private List<Position> positions = new ArrayList<>();
	/**
	 * These three flags are written by callers and read by the Worker thread, hence volatile.
	 */
	private volatile boolean xqDirty = false;
	private volatile boolean importantDirty = false;
	private volatile boolean running = true;
	private boolean notifyOnStop = false;
	private List<PositionItem> options =new ArrayList<>();
	private List<QueryRow> rights =new ArrayList<>();
	/**
	 * Computed once when the singleton is built and never recomputed here, whereas addNoticeItem
	 * case 3 calls DateUtils.today() each time.
	 */
	private String today = DateUtils.today();
	private Handler handler;
	
	private NoticeManager(Context context){
		contextRef = new WeakReference<>(context);
	}
	
	public static NoticeManager getInstance(Context context){
		if(instance == null){
			instance = new NoticeManager(context);
		}
		return instance;
	}
	
	public void initDatabase(){
        // LitePal opens the database here, creating or upgrading tables as configured.
        Connector.getDatabase();
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * The setters copy the caller's elements into internal lists, so later edits to the caller's
	 * list have no effect; a null argument throws from addAll.
	 */
	public void setPositions(List<Position> positions) {
		this.positions.clear();
		this.positions.addAll(positions);
	}
	
	public void setRights(List<QueryRow> rights) {
		this.rights.clear();
		this.rights.addAll(rights);
	}
	
	public void setOptions(List<PositionItem> plist) {
		options.clear();
		options.addAll(plist);
	}
	@SuppressWarnings("unchecked")
	public ArrayList<ReminderItem> getReminders(){
		this.reminders.clear();
		Context context = contextRef.get();
		if(context == null){
			return reminders;
		}
		List<Notice> stopList = DataSupport.where("tp = ? ", "1")//停牌
				.find(Notice.class);
		count = 0;
		ReminderItem item = new ReminderItem(true, "停牌提醒:", true);
		reminders.add(item);
		for (Notice notice : stopList) {
			String noticeString = String.format(context.getResources().getString(R.string.sqlite_all_tp), notice.getName());
			// The third argument is true when the name contains 购.
			reminders.add(new ReminderItem(false, noticeString, notice.getName().indexOf("购") != -1));
			count++;
		}
		if (count == 0) {
			reminders.remove(item);
		}
		List<Notice> adjList = DataSupport.where("cq = ? ", "1")//除权调整
				.find(Notice.class);
		count = 0;
		item = new ReminderItem(true, "除权调整:", true);
		reminders.add(item);
		for (Notice notice : adjList) {
			String noticeString = String.format(context.getResources().getString(R.string.sqlite_all_cq), notice.getName(), notice.getData());
			reminders.add(new ReminderItem(false, noticeString, notice.getName().indexOf("购") != -1));
			count++;
		}
		if (count == 0) {
			reminders.remove(item);
		}
		
		List<Notice> dueList = DataSupport.where("xq = ? ", "1")//到期提醒
				.find(Notice.class);
		count = 0;
		item = new ReminderItem(true, "到期提醒:", true);
		reminders.add(item);
		for (Notice notice : dueList) {
			if (!TextUtils.isEmpty(notice.getData())
					&& isDateSoon(Long.valueOf(notice.getData()))) {
				String noticeString = String.format(context.getResources().getString(R.string.sqlite_all_dq),notice.getName().trim()
						+ "("
						+ notice.getCode() + ")"+today.substring(4, 6), notice.getData());
				reminders.add(new ReminderItem(false, noticeString.trim(),notice.getName().indexOf("购") != -1));
				count++;
			}
		}
		if (count == 0) {
			reminders.remove(item);
		}
		List<Notice> nList = DataSupport.where("xg = ? ", "1")//新挂合约
				.find(Notice.class);
		count = 0;
		item = new ReminderItem(true, "新挂合约:", true);
		reminders.add(item);
		for (Notice notice : nList) {
			if (!TextUtils.isEmpty(notice.getData())) {
				try {
					// A bad date or missing resource is caught per row, so only that row is
					// skipped and the section continues.
					if (isDateSoon(Long.parseLong(notice.getData()))) {
						String noticeString = String.format(context.getResources().getString(R.string.sqlite_all_xg), notice.getName());
						reminders.add(new ReminderItem(false, noticeString, notice.getName().indexOf("购") != -1));
						count++;
					}
				} catch (NumberFormatException | Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		if (count == 0) {
			reminders.remove(item);
		}
		return reminders;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<ReminderItem> getLoginReminders(Boolean isLogined) {
		reminders.clear();
		if (!isLogined) {//未登录
			ReminderItem remind = new ReminderItem(true, "未登陆期权账号", true);
			reminders.add(remind);
			reminders.add(new ReminderItem(false, "无数据", true));
		} else {
			List<Notice> noticeList = Notice.findAll(Notice.class);//从数据库查询
			count = 0;
			ReminderItem item = new ReminderItem(true, "停牌期权:", true);//停牌
			reminders.add(item);
			for(PositionItem p_item:options){
				for (Notice notice : noticeList) {
					if (TextUtils.equals(notice.getCode(), p_item.optionCode)
							&& notice.getTp() == 1) {
						addNoticeItem(notice, 1);
						count++;
					}
				}
			}
			if (count == 0) {
				reminders.remove(item);
			}

			count = 0;
			item = new ReminderItem(true, "除权调整:", true);//除权调整
			reminders.add(item);
			for(PositionItem p_item:options){
				for (Notice notice : noticeList) {
					if (TextUtils.equals(notice.getCode(), p_item.optionCode)
							&& notice.getCq() == 1) {
						addNoticeItem(notice, 2);
						count++;
					}
				}
			}
			if (count == 0) {
				reminders.remove(item);
			}

			count = 0;
			item = new ReminderItem(true, "备兑补足提醒:", true);//备兑补足提醒
			reminders.add(item);
			for(PositionItem p_item:options){
				for (Notice notice : noticeList) {
					// Uses the same cq == 1 test as the section above, so every matching notice
					// produces an item in both sections.
					if (TextUtils.equals(notice.getCode(), p_item.optionCode)
							&& notice.getCq() == 1) {
						addNoticeItem(notice, 3);
						count++;
					}
				}
			}
			if (count == 0) {
				reminders.remove(item);
			}

			count = 0;
			item = new ReminderItem(true, "到期提醒:", true);//到期提醒
			reminders.add(item);
			for(PositionItem p_item:options){
				for (Notice notice : noticeList) {
					if (TextUtils.equals(notice.getCode(), p_item.optionCode)
							&& !TextUtils.isEmpty(notice.getData())
							&& isDateSoon(Long.valueOf(notice.getData()))) {
						// Counted by size change because addNoticeItem can return without adding
						// anything, for example when positions is empty.
						int before = reminders.size();
						addNoticeItem(notice, 5);
						count += reminders.size() - before;
					}
				}
			}
			// The footnote is tied to the due section and is removed together with its header when
			// that section adds nothing.
			ReminderItem hint = new ReminderItem(false, "*实值合约是以合约标的昨收价计算所得.仅供参考", false);
			reminders.add(hint);
			if (count == 0) {
				reminders.remove(item);
				reminders.remove(hint);
			}

			count = 0;
			item = new ReminderItem(true, "行权提醒:", true);//行权提醒
			reminders.add(item);
			for(QueryRow rItem:rights){
				for (Notice notice : noticeList) {
					// Only rights whose exerciseDate equals the cached today string produce a row.
					if (TextUtils.equals(notice.getCode(), rItem.optionCode)
							&& today.equals(rItem.exerciseDate)) {
						addNoticeItem(notice, 4);
						count++;
					}
				}
			}
			if (count == 0) {
				reminders.remove(item);
			}
			// Reached when every section was removed; a single placeholder row is returned instead
			// of an empty list.
			if(reminders.size() == 0){
				reminders.add(new ReminderItem(false, "无相关数据", true));
			}
		}
		return reminders;
	}
	
	/**
	 * 
	 * @param notice
	 * @param flag
	 *            0：空内容，1：停牌提醒 2：除权提醒，3，补账提醒，4行权提醒，5,临近到期提醒
	 */
	private void addNoticeItem(Notice notice, int flag) {
		Context context = contextRef.get();
		if(context == null){
			return;
		}
		String noticeString = "";
		switch (flag) {
		case 0:
			break;
		case 1:
			noticeString = String.format(context.getResources().getString(R.string.sqlite_my_tp), notice.getName());
			break;
		case 2:
			noticeString = String.format(context.getResources().getString(R.string.sqlite_my_cqtz), notice.getName(), notice.getData());
			break;
		case 3:
			// Chooses the bdbz text when the notice date string equals today, otherwise the cqbd
			// text with the date.
			if (DateUtils.today().equals(notice.getData())) {
				noticeString = String.format(context.getResources().getString(R.string.sqlite_my_bdbz), notice.getName());
			} else {
				noticeString = String.format(context.getResources().getString(R.string.sqlite_my_cqbd), notice.getName(), notice.getData());
			}
			break;
		case 4:
			noticeString = String.format(context.getResources().getString(R.string.sqlite_my_xq), notice.getName());
			break;
		case 5:
			if (positions == null || positions.size() == 0)
				return;
			// Re-queries xq rows only to find the underlying's yesterday price; with several
			// matching positions the last one wins, and with none, type, sclose and close all stay
			// 0.
			List<Notice> nList = DataSupport.where("xq = ? ", "1")//查询到期合约的昨收价
					.find(Notice.class);
			double sclose = 0;
			double close = 0;
			int type = 0;
			for (Position position : positions) {
				if (notice.getCode().equals(position.optionCode)) {
					for (Notice notice2 : nList) {
						if (notice2.getCode().equals(position.underlyingCode)) {
							sclose = notice2.getYesterday();
						}
					}
					close = position.price;
					type = position.type;
				}
			}
			// Type 0 measures sclose against close, type 1 the reverse. The result maps to a text:
			// at least 10 gives szqc_1, (0,10) gives _2, (-10,0) gives _3, at most -10 gives _4,
			// and exactly 0 gives _5. Example: sclose 2.75 and close 2.5 give 10.0, so _1 for type
			// 0; for type 1 they give -9.1, so _3. Any other type leaves the text empty.
			if (type == 0) {
				if (percentChange(sclose, close) >= 10) {
					noticeString = String.format(context.getResources().getString(R.string.sqlite_my_szqc_1), notice.getName(),
							notice.getCode(), notice.getData());
				} else if (percentChange(sclose, close) > 0
						&& percentChange(sclose, close) < 10) {
					noticeString = String.format(context.getResources().getString(R.string.sqlite_my_szqc_2), notice.getName(),
							notice.getCode(), notice.getData());
				} else if (percentChange(sclose, close) < 0
						&& percentChange(sclose, close) > -10) {
					noticeString = String.format(context.getResources().getString(R.string.sqlite_my_szqc_3), notice.getName(),
							notice.getCode(), notice.getData());
				} else if (percentChange(sclose, close) <= -10) {
					noticeString = String.format(context.getResources().getString(R.string.sqlite_my_szqc_4), notice.getName(),
							notice.getCode(), notice.getData());
				} else {
					noticeString = String.format(context.getResources().getString(R.string.sqlite_my_szqc_5), notice.getName(),
							notice.getCode(), notice.getData());
				}
			} else if (type == 1) {
				if (percentChange(close, sclose) >= 10) {
					noticeString = String.format(context.getResources().getString(R.string.sqlite_my_szqc_1), notice.getName(),
							notice.getCode(), notice.getData());
				} else if (percentChange(close, sclose) > 0
						&& percentChange(close, sclose) < 10) {
					noticeString = String.format(context.getResources().getString(R.string.sqlite_my_szqc_2), notice.getName(),
							notice.getCode(), notice.getData());
				} else if (percentChange(close, sclose) < 0
						&& percentChange(close, sclose) > -10) {
					noticeString = String.format(context.getResources().getString(R.string.sqlite_my_szqc_3), notice.getName(),
							notice.getCode(), notice.getData());
				} else if (percentChange(close, sclose) < 0
						&& percentChange(close, sclose) <= -10) {
					noticeString = String.format(context.getResources().getString(R.string.sqlite_my_szqc_4), notice.getName(),
							notice.getCode(), notice.getData());
				} else {
					noticeString = String.format(context.getResources().getString(R.string.sqlite_my_szqc_5), notice.getName(),
							notice.getCode(), notice.getData());
				}
			}
			break;
		default:
			break;
		}
		reminders.add(new ReminderItem(false, noticeString,notice.getName().indexOf("购")!=-1));
	}
	
	/**
	 * Returns the percentage change rounded half-up to one decimal, e.g. (105, 100) gives 5.0 and
	 * (1, 3) gives -66.7. It returns 0 when oldValue is 0, so unmatched positions land in the zero
	 * bucket.
	 */
	public double percentChange(double newValue, double oldValue) {
		double change = 0;
		if (oldValue != 0) {
			change = (newValue - oldValue) / oldValue;
			BigDecimal b = new BigDecimal(change * 100);
			return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		} else {
			return 0;
		}
	}
	
	/**
	 * A null list leaves the table untouched; an empty list still deletes all xq rows. Each item
	 * stores the first date containing today's first six characters, or none. xqDirty is cleared
	 * when saving starts and set again if saving fails.
	 */
	public void saveXqNotices(final List<MenuItem> items) {
		if(items != null){
			xqDirty = false;
			// Rows are deleted before anything is inserted, so an exception partway through leaves
			// only the items saved so far.
			DataSupport.deleteAll(Notice.class,"xq = ?", "1");//删除26的数据，准备插入新数据
			LogUtils.info("deleteAll-------------->删除26的数据" + DataSupport.count(Notice.class));
			try{
				if (items.size() > 0) {
					// Holds the first six characters of the cached today string; a date is kept
					// when its digits contain them.
					String currentDate = today.substring(0, 6);
					for (MenuItem item : items) {
						if (item != null) {
							Notice notice = new Notice();
							notice.setName(item.name);
							notice.setCode(item.code);
							notice.setYesterday(item.price);
							// A null dates list throws here and is handled by the catch below,
							// which marks the data dirty again.
							for (Integer integer : item.dates) {
								String tmp = "" + integer;
								if (tmp.contains(currentDate)) {
									notice.setData("" + integer);
									break;
								}
							}
							notice.setXq(1);
							notice.save();
						}
					}
				}
			}catch(Exception e){
				xqDirty = true;
				LogUtils.info("savaXq 调用方法异常"+e.getLocalizedMessage());
			}
			
		}
		
	}
	public void saveImportantNotices(final List<SecurityInfo> items) {
		try{
			// A null list throws right here; the catch below logs it, and the table is left
			// untouched.
			LogUtils.info(TAG, "重要通告29返回数据长度===============>"+items.size());
			// Replaces every row whose xq is not "1", leaving the xq rows written by saveXqNotices
			// in place.
			DataSupport.deleteAll(Notice.class, "xq != ?", "1");// 删除不是26的数据，准备插入新数据
			LogUtils.info("deleteAll-------------->删除不是26的数据" + DataSupport.count(Notice.class));
			if (items.size() > 0) {
				for (SecurityInfo item : items) {
					if (item != null) {
						Notice notice = new Notice();
						notice.setName(item.fullName);
						notice.setCode(item.securityName);
						notice.setXg(item.category);
						notice.setTp(item.subCategory);
						notice.setDq(item.listingFlag);
						notice.setCq(item.spreadFlag);
						// The numeric field is stored as its decimal string in data; getReminders
						// later parses data as a yyyyMMdd date.
						notice.setData(""+item.bidVolume5);
						notice.save();
					}
				}
			}
			LogUtils.info("数据库存储的数据-------------->" + DataSupport.count(Notice.class));
		}catch(Exception e){
			LogUtils.info(TAG, "145,29接口 返回add数据===============>"+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Each call starts a new thread, so calling it twice without stopping leaves two threads
	 * polling the same flags.
	 */
	public void startWorker() {
		running = true;
		notifyOnStop = false;
		new Worker().start();
	}
	
	public void stopWithNotify() {
		// The Worker sees running false only at its next loop check, so the message is sent after
		// it finishes the current pass.
		running = false;
		notifyOnStop = true;
	}
	
	public void stopWorker() {
		running = false;
	}
	/**
	 * Checks the dirty flags until stopped; important items are taken and cleared before each save
	 * attempt, failed or not. On exit, message 1000 goes out only after stopWithNotify, and both flags are
	 * reset.
	 */
	class Worker extends Thread {

		@Override
		public void run() {
			super.run();
			// Polls continuously with no sleep or wait between checks.
			while (running) {
				// xqItems is not cleared after saving; saveXqNotices clears xqDirty when it
				// starts, and a failure sets it again, which retries on the next pass.
				if (xqDirty && xqItems != null && xqItems.size() > 0) {
					LogUtils.info("保存36接口数据");
					saveXqNotices(xqItems);
				}
				if (importantDirty && importantItems != null
						&& importantItems.size() > 0) {
					LogUtils.info("重要通告接口数据");
					List<SecurityInfo> batch;
					// The copy is taken and the list cleared under the same lock used by
					// addImportantItems. Items added during the save are kept for a later batch.
					synchronized (importantItems) {
						batch = new ArrayList<>(importantItems);
						importantItems.clear();
						importantDirty = false;
					}
					try {
						saveImportantNotices(batch);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// Message 1000 is sent only when the thread was stopped by stopWithNotify and a
			// handler was set.
			if (notifyOnStop && handler != null) {
				handler.sendEmptyMessage(1000);
			}
			// Clearing both flags here drops any pending work, so queued items are written only
			// after setXqItems or addImportantItems raises the flags again.
			importantDirty = false;
			xqDirty = false;
		}
	}
	
	/**
	 * Parses the number as yyyyMMdd, which gives midnight of that day. It returns true for any
	 * date before now plus five days, so past dates count as soon. A date five days ahead gives
	 * true and six days ahead gives false. A parse failure gives false.
	 */
	private boolean isDateSoon(long data) {
		boolean flag = false;
		try {
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			}
			Date date = dateFormat.parse(String.valueOf(data));
			if (new Date(System.currentTimeMillis() + 5L * 24 * 60 * 60 * 1000).compareTo(date) > 0) {
				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			Log.i(TAG, "showThisDateNotice: SimpleDateFormate parse date exception");
		}
		return flag;
	}
	
	public void setXqItems(List<MenuItem> xqItems) {
		// When a different list is passed, the previously stored list is cleared first, which
		// empties the list the caller handed in last time. The new list is kept by reference, not
		// copied.
		if (this.xqItems != xqItems) {
			this.xqItems.clear();
		}
		this.xqItems = xqItems;
		xqDirty = true;
	}
	
	/**
	 * Items are always queued under the lock, but the Worker only sees them once notifyNow is true
	 * on this or a later call.
	 */
	public void addImportantItems(List<SecurityInfo> impItems, boolean notifyNow) {
		synchronized (importantItems) {
			importantItems.addAll(impItems);
		}
		if (notifyNow) {
			importantDirty = true;
		}
	}
}
