/*
 * Background thread that downloads a JSON ad configuration over HTTP and copies its settings into
 * the owning FullscreenAd. If the current ad has not been shown yet, it also gets the ad image
 * from a private file cache, or downloads it, and decodes it into a bitmap. The owner is the lock
 * shared with FullscreenAd: start creates and starts this thread, stop calls cancel, and run
 * clears owner.loader when it ends. The open connection and stream are published under that lock
 * only after an interrupt check, so a cancel either closes them or makes the worker stop before it
 * uses them. Any failure is printed and ends the work, and fields already assigned keep their new
 * values.
 */
package com.soltenia.speedx;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class AdConfigLoader extends Thread {

	private Context context;
	/**
	 * Receives every parsed setting and is also the monitor for all synchronized blocks here and
	 * for FullscreenAd's synchronized methods.
	 */
	final FullscreenAd owner;

	public AdConfigLoader(FullscreenAd owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			Log.d("Speedx::AD", "Worker started");
			InputStream is = openStream(new URL("http://ads.example/ads/speedx/fullscreen.json"));
			// The interrupt check and the assignment share one critical section with cancel. A
			// cancel that arrives after openStream therefore either finds this stream to close or
			// makes this thread throw here.
			synchronized (owner) {
				if (isInterrupted()) {
					throw new RuntimeException("break");
				}
				stream = is;
			}
			// The body is read as US-ASCII line by line and rejoined with \n, which the JSON
			// parser treats as whitespace.
			BufferedReader r = new BufferedReader(new InputStreamReader(stream, "US-ASCII"), 4096);
			StringBuilder sb = new StringBuilder();
			String ln;
			while (null != (ln = r.readLine())) {
				sb.append(ln).append("\n");
			}
			// The connection is released as soon as the body is read; the image download below
			// opens its own connection.
			closeConnection();

			JSONObject json = new JSONObject(sb.toString());
			// id and href are required: getString throws if either is missing, and the run then
			// ends before any later setting is applied.
			owner.adId = json.getString("id");
			owner.href = json.getString("href");
			owner.durationMillis = json.optInt("duration", 5000);
			// This is the per-ad flag written by FullscreenAd.markShown; true means an earlier
			// launch showed this ad, and the image step below is then skipped.
			owner.shown = owner.prefs.getBoolean(owner.adId, false);

			// currentRun keeps the count from before this launch, while the stored counter is
			// advanced for the next launch; a first launch reads 0 and stores 1.
			owner.currentRun = owner.prefs.getInt("__current_run__", 0);
			SharedPreferences.Editor edit = owner.prefs.edit();
			edit.putInt("__current_run__", owner.currentRun + 1);
			edit.commit();
			owner.afterMillis = json.optInt("after", 60000);
			owner.tapjoyBannerFill = json.optInt("tapjoyBannerFill", 10);
			// interstitialFreq takes precedence over tapjoyFullscreenOfferFreq when present; if
			// the chosen key holds a non-integer value, optInt still gives 2.
			owner.tapjoyFreq = json.has("interstitialFreq") ? json.optInt("interstitialFreq", 2) : json.optInt("tapjoyFullscreenOfferFreq", 2);
			owner.greystripeAllowed = json.optBoolean("greystripe", true);
			owner.madvertiseAllowed = json.optBoolean("madvertise", true);
			owner.interstitialPeriod = json.optInt("interstitialPeriod", Integer.MAX_VALUE);
			owner.adFreeCost = json.optInt("adFreeCost", 100);
			// A non-positive frequency is replaced because FullscreenAd.shouldShow uses it as the
			// divisor of %.
			if (owner.tapjoyFreq <= 0) {
				owner.tapjoyFreq = 2;
			}
			owner.moreAppsUrl = json.optString("moreAppsUrl", null);
			
			// Entries without a provider are skipped. An unknown provider name makes valueOf
			// throw, which aborts the rest of the run.
			JSONArray bannerConfig = json.optJSONArray("bannerConfig");
			if (null != bannerConfig) {
				List<BannerShare> cfg = new ArrayList<BannerShare>();
				int count = 0;
				final int len = bannerConfig.length();
				for (int i = 0; i < len; i++) {
					JSONObject member = bannerConfig.getJSONObject(i);
					if (member.has("provider")) {
						BannerShare pe = new BannerShare();
						pe.provider = BannerProvider.valueOf(member.getString("provider").toUpperCase());
						pe.fill = member.optInt("fill", 0);
						count += pe.fill;
						cfg.add(pe);
					}
				}
				// Fills are forced to sum to 100: a total above 100 discards every fill, and any
				// shortfall goes to the first entry. Example: fills 60 and 70 total 130, both
				// become 0, and the first gets 100; fills 30 and 20 total 50, so the first becomes
				// 80.
				if (!cfg.isEmpty()) {
					owner.banners = cfg.toArray(new BannerShare[cfg.size()]);
					if(count > 100) {
						for(BannerShare pe : owner.banners) {
							pe.fill = 0;
						}
						count = 0;
					}
					if(count < 100) {
						owner.banners[0].fill += (100 - count);
					}
				}
			}
			
			// Fall back to tapjoyBannerFill when no banner config is given
			if(null == owner.banners && json.has("tapjoyBannerFill")) {
				// Example: tapjoyBannerFill 10 gives GOOGLE 90 and TAPJOY 10.
				BannerShare googleEntry = new BannerShare();
				googleEntry.provider = BannerProvider.GOOGLE;
				googleEntry.fill = 100 - owner.tapjoyBannerFill;
				BannerShare tapjoyEntry = new BannerShare();
				tapjoyEntry.provider = BannerProvider.TAPJOY;
				tapjoyEntry.fill = owner.tapjoyBannerFill;
				owner.banners = new BannerShare[] {googleEntry, tapjoyEntry};
			}

			Log.d("Speedx::AD", "Current ad: " + owner.adId);
			Log.d("Speedx::AD", "  target href: " + owner.href);
			Log.d("Speedx::AD", "  display status: " + owner.shown);
			Log.d("Speedx::AD", "  duration: " + owner.durationMillis);

			Log.d("Speedx::AD", "Ads config:");
			Log.d("Speedx::AD", "  current run: " + owner.currentRun);
			Log.d("Speedx::AD", "  display after: " + owner.afterMillis);
			Log.d("Speedx::AD", "  tapjoy offers frequency: " + owner.tapjoyFreq);
			Log.d("Speedx::AD", "  allow madvertise: " + owner.madvertiseAllowed);
			Log.d("Speedx::AD", "  allow greystripe: " + owner.greystripeAllowed);
			Log.d("Speedx::AD", "  interstitial period: " + owner.interstitialPeriod);
			Log.d("Speedx::AD", "  adfree cost: " + owner.adFreeCost);
			Log.d("Speedx::AD", "  more apps url: " + owner.moreAppsUrl);
			if(owner.banners == null) {
				Log.d("Speedx::AD", "  banner config: default");	
			} else {
				Log.d("Speedx::AD", "  banner config:");
				for(BannerShare e : owner.banners) {
					Log.d("Speedx::AD", "    " + e.provider + " fill: " + e.fill + "%");
				}
			}

			// If not shown - prepare bitmap asset
			if (!owner.shown) {
				// The same name is both the preference key, whose value is the id of the ad stored
				// in the file, and the private file name.
				final String localCache = "cached.ad";
				String localCacheName = owner.prefs.getString(localCache, null);
				Log.d("Speedx::AD", "Ad cache key: " + localCacheName);
				InputStream ad = null;
				// Only a cache that belongs to the current ad id is used; if opening it fails, ad
				// stays null and the download below runs.
				if (owner.adId.equals(localCacheName)) {
					try {
						Log.d("Speedx::AD", "Opening cache storage");
						ad = context.openFileInput(localCache);
					} catch (IOException e) { /* unavailable */
					}
				}
				if (null != ad) {
					try {
						Log.d("Speedx::AD", "Retrieving ad image from local cache");
						owner.adBitmap = BitmapFactory.decodeStream(ad, null, SpeedxRenderer.bitmapOptions);
						// An undecodable file loses its key, and because adBitmap is still null
						// the download below then replaces the file.
						if (null == owner.adBitmap) {
							Log.d("Speedx::AD", "Unable to decode ad from cache - deleting cache key");
							edit = owner.prefs.edit();
							edit.remove(localCache);
							edit.commit();
						} else {
							Log.d("Speedx::AD", "Ad retrieved from cache");
						}
					} finally {
						// A failure to close propagates to the outer catch and ends the run.
						ad.close();
					}
				}
				if (null == owner.adBitmap) {
					URL url = new URL(json.getString("src"));
					Log.d("Speedx::AD", "Downloading ad image from url " + url);
					InputStream download = openStream(url);
					// This repeats the publish-under-lock interrupt check used for the config
					// stream.
					synchronized (owner) {
						if (isInterrupted()) {
							throw new RuntimeException("break");
						}
						this.stream = download;
					}
					// The whole image is buffered in memory so the same bytes can be written to
					// the cache and then decoded.
					ByteArrayOutputStream byteAS = new ByteArrayOutputStream(128 * 1024);
					int read;
					byte[] buffer = new byte[32 * 1024];
					while (-1 != (read = stream.read(buffer))) {
						byteAS.write(buffer, 0, read);
					}
					closeConnection();
					Log.d("Speedx::AD", "Ad downloaded - storing to local cache");

					byte[] byteArray = byteAS.toByteArray();
					final OutputStream as = context.openFileOutput(localCache, Context.MODE_PRIVATE);
					try {
						as.write(byteArray);
						as.flush();
					} finally {
						as.close();
					}
					Log.d("Speedx::AD", "Marking local cache key");

					// The key is updated only after the file is fully written, so a failed write
					// never leaves a key matching this ad over a partial file.
					edit = owner.prefs.edit();
					edit.putString(localCache, owner.adId);
					edit.commit();

					owner.adBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, SpeedxRenderer.bitmapOptions);
					Log.d("Speedx::AD", "Ad image downloaded, stored to cache and decoded");
				}

				// Decoding can still return null; width, height and bounds then stay unset.
				if (null != owner.adBitmap) {
					owner.width = owner.adBitmap.getWidth();
					owner.height = owner.adBitmap.getHeight();
					Log.d("Speedx::AD", "Ad image size [" + owner.width + "x" + owner.height + "]");

					owner.bounds = new int[] { 0, owner.height, owner.width, -owner.height };
				}
			}
		} catch (Throwable e) {
			// Every error, including the "break" thrown after a cancel, is only printed; the
			// connection is closed so no stream stays open.
			e.printStackTrace();
			closeConnection();
		}
		// This runs on success and on failure, so a later FullscreenAd.stop finds no loader to
		// cancel.
		synchronized (owner) {
			owner.loader = null;
		}
	}

	/**
	 * Interrupting under the owner lock pairs with the checks in run and openStream; closing the
	 * connection and stream ends any transfer in progress.
	 */
	public void cancel() {
		synchronized (owner) {
			interrupt();
			closeConnection();
		}
	}

	private InputStream stream;
	private HttpURLConnection connection;

	/**
	 * Errors from disconnect or close are swallowed. Both references are cleared in every case, so
	 * a second call does nothing.
	 */
	private void closeConnection() {
		synchronized (owner) {
			try {
				if (null != connection) {
					connection.disconnect();
				}
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) { /* ignored */
					}
				}
			} catch (Throwable t) { /* ignored */
			}
			stream = null;
			connection = null;
		}
	}

	/**
	 * The connection is registered before getInputStream connects, so cancel can disconnect it
	 * while it waits; timeouts are 10 s to connect and 5 s per read.
	 */
	private InputStream openStream(URL u) throws IOException {
		HttpURLConnection hc = (HttpURLConnection) u.openConnection();
		synchronized (owner) {
			if (isInterrupted()) {
				throw new RuntimeException("break");
			}
			connection = hc;
		}
		hc.setConnectTimeout(10000);
		hc.setReadTimeout(5000);
		return hc.getInputStream();
	}
}
