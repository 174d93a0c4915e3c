/*
 * Singleton that runs home-screen jobs on JobScheduler and reports every outcome as a sticky
 * EventBus event instead of a return value. Login, news and record queries POST to ApiUrls
 * endpoints. Adverts and news each have a remote path that saves into FrameDatabaseHelper and a
 * local path that reads back what was saved. Because events are sticky, a subscriber that
 * registers after a job finishes still receives the latest result of that event type.
 */
package com.jalverix.guishui.home;

import android.content.Context;

import com.jalverix.guishui.callback.JobScheduler;
import com.jalverix.guishui.core.db.FrameDatabaseHelper;
import com.jalverix.guishui.net.request.CancellableTask;
import com.jalverix.guishui.net.request.task.ErrorMessages;
import com.jalverix.guishui.net.request.task.InvalidDataException;
import com.jalverix.guishui.net.request.task.PostRequest;
import com.jalverix.guishui.util.Crypto;
import com.jalverix.guishui.util.log.Logger;
import com.jalverix.guishui.bean.TStation;
import com.jalverix.guishui.home.event.AdvertEvent;
import com.jalverix.guishui.home.event.LoginEvent2;
import com.jalverix.guishui.home.event.NewsListEvent;
import com.jalverix.guishui.home.event.RecordListEvent;
import com.jalverix.guishui.home.struct.Account;
import com.jalverix.guishui.home.struct.NewsItem;
import com.jalverix.guishui.home.struct.RecordItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeManager {
	
	private static final Logger logger = Logger.getLogger(HomeManager.class);
	
	private static HomeManager instance;
	
	private List<String> urlList = new ArrayList<>();
	
	private Map<String, List<TStation>> stationCache = new HashMap<>();
	
	/**
	 * Creates the instance lazily under the class lock, so all callers share one manager and its
	 * fields.
	 */
	public static HomeManager getInstance() {
		synchronized (HomeManager.class) {
			if (instance == null) {
				instance = new HomeManager();
			}
		}
		
		return instance;
	}
	
	/**
	 * Sends the username with the MD5 hex of the password. The resulting event always carries the
	 * plain account and password as entered.
	 */
	public void login(final Context context, final String account, final String password) {
		logger.debug("Home login --> %s", account);
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", account);
			params.put("password", Crypto.md5Hex(password));
			JobScheduler.getInstance().submit(new PostRequest(ApiUrls.loginUrl, params) {
				@Override
				protected void onResponse(String response) throws Exception {
					JSONObject json = new JSONObject(response);
					boolean success = json.optBoolean("result");
					if (success) {
						postLoginEvent(new LoginEvent2(true, "remote", new Account(json), account, password));
					} else if (!json.optString("cause").equals("wrong"))  {
                        throw new InvalidDataException(json.optString("message"));
					} else {
						// Only the "wrong" cause produces this fixed wrong-credentials message.
						postLoginEvent(new LoginEvent2(false, "用户名或密码错误", null, account, password));
					}
				}
				
				@Override
				protected void onError(Exception e) throws Exception {
					postLoginEvent(new LoginEvent2(false, ErrorMessages.getErrorMessage(e), null, account, password));
				}
			});
		} catch (IOException e) {
			// An IOException while building or submitting the request is reported exactly like a
			// request error, so subscribers see one kind of failure event.
			postLoginEvent(new LoginEvent2(false, ErrorMessages.getErrorMessage(e), null, account, password));
		}		
	}
	
	/**
	 * Does not contact the server. It builds two fixed advert entries from the mediaHost property,
	 * where each picture URL doubles as its link URL. It caches them and posts them as a remote
	 * result.
	 */
	public void queryAdvertRemote(final Context context) {
		logger.debug("queryAdvertInfoByRemote");
		JobScheduler.getInstance().submit(new CancellableTask() {
			@Override
			protected void doWork() throws Exception {
				try {
				List<String> picUrls = new ArrayList<String>();
				List<String> linkUrls = new ArrayList<String>();
				String mediaHost = System.getProperty("guishui.mediaHost", "http://media.tax-portal.example/");
				picUrls.add(mediaHost + "lb1.jpg");
				linkUrls.add(mediaHost + "lb1.jpg");
				picUrls.add(mediaHost + "lb22.jpg");
				linkUrls.add(mediaHost + "lb22.jpg");
				// Saving before posting means a later queryAdvertLocal returns these same two
				// entries.
				FrameDatabaseHelper.getInstance(context).saveAdverts(picUrls, linkUrls);
				postAdvertEvent(new AdvertEvent(true, "remote", picUrls, linkUrls));
				} catch (Exception e) {
					// Any failure, including the database save, yields an unsuccessful event with
					// both lists null.
					postAdvertEvent(new AdvertEvent(false, "remote", null, null));
				}
			}
		});
	}
	
	/**
	 * Reads the cached adverts into two parallel lists and always posts them as a successful
	 * "local" result, even when the cache is empty.
	 */
	public void queryAdvertLocal(final Context context) {
		logger.debug("queryAdvertInfoByLocal");
		JobScheduler.getInstance().submit(new CancellableTask() {
			@Override
			protected void doWork() throws Exception {
				List<String> picUrls = new ArrayList<String>();
				List<String> linkUrls = new ArrayList<String>();
				FrameDatabaseHelper.getInstance(context).loadAdverts(picUrls, linkUrls); 
				postAdvertEvent(new AdvertEvent(true, "local", picUrls, linkUrls));
			}
		});
	}
	
	/**
	 * Requests one page of ten news items. A reply is only accepted when it looks like
	 * "true##<json array>". For example, "true##[{…},{…}]" yields two NewsItems. Any other prefix
	 * posts an unsuccessful event with an empty list, not null.
	 */
	public void queryFinancialRemote(final Context context, final int curPage) {
		logger.debug("queryFinancialInfoByRemote %d", curPage);
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("curPage", Integer.toString(curPage));
			params.put("pageSize", Integer.toString(10));
			JobScheduler.getInstance().submit(new PostRequest(ApiUrls.newsListUrl, params) {
			
				@Override
				protected void onResponse(String response) throws Exception {
					boolean result = false;
					List<NewsItem> newsItems = new ArrayList<NewsItem>();
					if (response.startsWith("true")) {
						// Only the part after the first "##" is parsed, and a missing separator
						// makes index 1 throw.
						String json = response.split("##")[1];
						JSONArray array = new JSONArray(json);
						for (int i = 0; i < array.length(); ++i) {
							newsItems.add(new NewsItem(array.getJSONObject(i)));
						}
						result = true;
						// Only page 1 is cached, so the local news query always replays the first
						// page.
						if (1 == curPage) {
							FrameDatabaseHelper.getInstance(context).saveFinancials(newsItems);
						}						
					}
					postNewsListEvent(new NewsListEvent(result, "remote", curPage, newsItems));
				}
				@Override
				protected void onError(Exception e) throws Exception {
					postNewsListEvent(new NewsListEvent(false, ErrorMessages.getErrorMessage(e), curPage, null));				
				}
			});
		} catch (IOException e) {
			postNewsListEvent(new NewsListEvent(false, ErrorMessages.getErrorMessage(e), curPage, null));
		}
	}

	/**
	 * Same "true##<json array>" reply format as the news query, but the results are never cached,
	 * and it needs no Context.
	 */
	public void queryRecordRemote(final String userId) {
		logger.debug("queryRecordListByRemote %d", userId);
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", userId);
			JobScheduler.getInstance().submit(new PostRequest(ApiUrls.myTaxStatUrl, params) {
				
				@Override
				protected void onResponse(String response) throws Exception {
					boolean result = false;
					List<RecordItem> recordItems = new ArrayList<RecordItem>();
					if (response.startsWith("true")) {
						String json = response.split("##")[1];
						JSONArray array = new JSONArray(json);
						for (int i = 0; i < array.length(); ++i) {
							recordItems.add(new RecordItem(array.getJSONObject(i)));
						}
						result = true;				
					}
					postRecordListEvent(new RecordListEvent(result, "remote", recordItems));
				}
				@Override
				protected void onError(Exception e) throws Exception {
					postRecordListEvent(new RecordListEvent(false, ErrorMessages.getErrorMessage(e), null));				
				}
			});
		} catch (IOException e) {
			postRecordListEvent(new RecordListEvent(false, ErrorMessages.getErrorMessage(e), null));
		}		
	}	
	
	/**
	 * Replays the cached first page and labels it page 1, so subscribers can treat it like a fresh
	 * first-page load.
	 */
	public void queryFinancialLocal(final Context context) {
		logger.debug("queryFinancialInfoByLocal");
		JobScheduler.getInstance().submit(new CancellableTask() {
			@Override
			protected void doWork() throws Exception {
				List<NewsItem> items = new ArrayList<NewsItem>();
				FrameDatabaseHelper.getInstance(context).loadFinancials(items);
				postNewsListEvent(new NewsListEvent(true, "local", 1, items));
			}
		});
	}
	
	/**
	 * postSticky keeps only the newest event of each class, so a later login result replaces the
	 * earlier one for new subscribers.
	 */
	protected void postLoginEvent(final LoginEvent2 event) {
		EventBus.getDefault().postSticky(event);
	}
	
	protected void postAdvertEvent(final AdvertEvent event) {
		EventBus.getDefault().postSticky(event);
	}
	
	protected void postNewsListEvent(final NewsListEvent event) {
		EventBus.getDefault().postSticky(event);
	}	
	
	protected void postRecordListEvent(final RecordListEvent event) {
		EventBus.getDefault().postSticky(event);
	}	
}
