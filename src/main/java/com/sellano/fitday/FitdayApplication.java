/*
 * Sets up process-wide state when the app starts, before any activity runs. It keeps the base
 * context in a static field for getContext and getPackageInfo, fills the static server URLs in
 * CommunicationConstants and the provider authority in MetaData, and starts the shared image
 * loader. It then builds the connection factory registry and an encrypted SQLite connection
 * repository whose keys live in private shared preferences, and installs a default
 * uncaught-exception handler. getConnectionRepository, getConnectionFactory and logout all rely on
 * onCreate having already run.
 */
package com.sellano.fitday;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sellano.fitday.communication.exception.AuthenticationException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.communication.fitday.FitDayConnectionFactory;
import com.sellano.fitday.communication.oauth.CommunicationConstants;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.ui.activities.LogInActivity;
import com.sellano.fitday.utils.DebugLogConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.net.UnknownHostException;

import org.springframework.security.crypto.encrypt.AndroidEncryptors;
import org.springframework.security.crypto.keygen.AndroidKeyGenerators;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.sqlite.SQLiteConnectionRepository;
import org.springframework.social.connect.sqlite.support.SQLiteConnectionRepositoryHelper;
import org.springframework.social.connect.support.ConnectionFactoryRegistry;

public class FitdayApplication extends Application {

	/**
	 * Set in onCreate and null until then, so static callers such as getPackageInfo depend on the
	 * application having been created.
	 */
	private static Context context;

	private ConnectionRepository connectionRepository;

	private ConnectionFactoryRegistry connectionFactoryRegistry;

	private SQLiteOpenHelper repositoryHelper;

	@Override
	public void onCreate() {
		super.onCreate();

		context = getBaseContext();

		// Has to run before any request is built, because the communication code reads these
		// static URLs.
		prepareServerUrls(getResources().getString(R.string.server_base_url));
		MetaData.AUTHORITY = getResources().getString(R.string.provider_authority);

		prepareImageLoader();

		// Holds the single FitDay factory: getConnectionFactory looks it up by API type, and the
		// repository uses the registry to rebuild stored connections.
		connectionFactoryRegistry = new ConnectionFactoryRegistry();
		connectionFactoryRegistry.addConnectionFactory(new FitDayConnectionFactory(getFitDayConsumerToken(),
				getFitDayConsumerTokenSecret()));

		repositoryHelper = new SQLiteConnectionRepositoryHelper(this);
		SharedPreferences keys = getSharedPreferences("connection_keys", MODE_PRIVATE);
		// The keys are written only once. Later starts find "password" and reuse the stored
		// values, so the repository can still decrypt rows it saved earlier.
		if (!keys.contains("password")) {
			// each install encrypts with its own keys; a store written before that keeps the former fixed ones
			boolean former = getDatabasePath("spring_social_connection_repository.sqlite").exists();
			keys.edit()
					.putString("password", former ? "ENCRYPTION_PASSWORD_PLACEHOLDER" : AndroidKeyGenerators.string().generateKey())
					.putString("salt", former ? "0000000000000000" : AndroidKeyGenerators.string().generateKey()).commit();
		}
		// Stored connection credentials are encrypted with the password and salt from preferences,
		// so changing either one leaves existing rows undecryptable.
		connectionRepository = new SQLiteConnectionRepository(repositoryHelper, connectionFactoryRegistry,
				AndroidEncryptors.text(keys.getString("password", null), keys.getString("salt", null)));

		// Captured before it is replaced, so exceptions not handled below can still be passed on
		// to it.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				Log.e("FitdayApplication", "uncaughtException", throwable);
				// Only the direct cause is checked. An AuthenticationException thrown on its own,
				// or nested two levels deep, falls through to the previous handler.
				if (throwable.getCause() instanceof AuthenticationException) {
					Intent intent = new Intent(getBaseContext(), LogInActivity.class);
					// started from the application context, so it needs its own task
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else if (throwable.getCause() instanceof UnknownHostException) {
					// a worker thread has no looper to show a toast on
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getBaseContext(), R.string.general_error, Toast.LENGTH_LONG).show();
						}
					});
				} else if (defaultHandler != null) {
					// The previous handler is not called for the two causes handled above; every
					// other exception goes on to it if one was installed.
					defaultHandler.uncaughtException(thread, throwable);
				}
			}
		});

		DebugLogConfig.enable(getResources().getBoolean(R.bool.prod_version));

	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Returns null when the package manager cannot find this app's own package; the exception is
	 * only printed.
	 */
	public static PackageInfo getPackageInfo() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	private String getFitDayConsumerTokenSecret() {
		return getString(R.string.consumer_secret);
	}

	private String getFitDayConsumerToken() {
		return getString(R.string.consumer_key);
	}

	public ConnectionRepository getConnectionRepository() {
		return connectionRepository;
	}

	public FitDayConnectionFactory getConnectionFactory() {
		// Looks up the factory registered in onCreate by its API type and casts it back to
		// FitDayConnectionFactory.
		return (FitDayConnectionFactory) connectionFactoryRegistry.getConnectionFactory(FitDay.class);
	}

	public void logout() {
		// Deletes every stored connection under the FitDay provider id from the encrypted
		// repository.
		connectionRepository.removeConnections(getConnectionFactory().getProviderId());
	}

	private void prepareImageLoader() {

		// Configures the app-wide ImageLoader singleton. Every image shows the default food
		// drawable while loading, for an empty URI and on failure, and is decoded down by powers
		// of two.
		File cacheDir = StorageUtils.getCacheDirectory(getBaseContext());

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_addfood_default).showImageForEmptyUri(R.drawable.img_addfood_default)
				.showImageOnFail(R.drawable.img_addfood_default).delayBeforeLoading(0)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler()).build();

		// The memory cache is an LruMemoryCache of 2 * 1024 * 1024 = 2,097,152 bytes that keeps
		// one size per image, using 320x480 as its size limit. The disc cache is unlimited and
		// sits in the app cache directory. Five threads at normal-minus-one priority take tasks in
		// FIFO order on AsyncTask's shared pool.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext())
				.memoryCacheExtraOptions(320, 480)
				.taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR).taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.defaultDisplayImageOptions(defaultOptions).build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * Derives every endpoint from one base. For a base B, API_URL_BASE becomes B + "/mobile/v1",
	 * and both the access-token and authorisation URLs are B + "/oauth/authorize_access".
	 */
	private void prepareServerUrls(String url) {
		CommunicationConstants.BASE_URL = url;
		CommunicationConstants.REQUEST_TOKEN_URL = url + "/oauth/get_request_token";
		CommunicationConstants.ACCESS_TOKEN_URL = url + "/oauth/authorize_access";
		CommunicationConstants.AUTHORIZATION_WEB_URL = url + "/oauth/authorize_access";
		CommunicationConstants.REGISTRATION_URL = url + "/oauth/user/register";

		CommunicationConstants.API_URL_BASE = url + "/mobile/v1";

		Log.d("fit", "Base url : " + CommunicationConstants.BASE_URL);
		Log.d("fit", "REQUEST_TOKEN_URL : " + CommunicationConstants.REQUEST_TOKEN_URL);
		Log.d("fit", "ACCESS_TOKEN_URL : " + CommunicationConstants.ACCESS_TOKEN_URL);
		Log.d("fit", "AUTHORIZATION_WEB_URL : " + CommunicationConstants.AUTHORIZATION_WEB_URL);
		Log.d("fit", "REGISTRATION_URL : " + CommunicationConstants.REGISTRATION_URL);
		Log.d("fit", "API_URL_BASE : " + CommunicationConstants.API_URL_BASE);
	}

}
