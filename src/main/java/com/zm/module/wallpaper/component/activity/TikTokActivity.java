/*
 * Full-screen vertical pager that plays a feed of videos or pictures. It starts from the item
 * passed in the intent extras and appends batches from ListViewModel as the user nears the end,
 * splicing ad pages in between. Each page change runs startPlay, which moves the one shared
 * VideoView into the selected page or loads an ad into an ad page; PreloadManager is paused while
 * the pager scrolls and resumed when it settles. Most TikTokView callbacks (wallpaper, lock
 * screen, ringtone, coins) show an ad first unless the blacklist or review flag is set, then ask
 * for storage permission, download into the external 'nrqf' folder if the file is absent, and save
 * the result through SpUtils. Fields such as name, operateMediaBean and lockMediaBean carry state
 * across these asynchronous steps and across activity results.
 */
package com.zm.module.wallpaper.component.activity;

import ad.AdPoolFactory;
import ad.AdViewFactory;
import ad.repository.AdConfigManager;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import base.AdView;
import base.repository.AdInfo;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zm.common.utils.ToastUtils;
import com.androidquery.util.AQUtility;
import com.bravavik.android.prefkeys.EventReporter;
import com.bravavik.android.listener.OnTikClickListener;
import com.bravavik.android.util.FileUtils;
import com.bravavik.android.util.SpUtils;
import com.bravavik.android.listener.DownloadResultListener;
import com.bravavik.android.preload.PreloadCache;
import com.bravavik.android.preload.PreloadManager;
import com.bravavik.android.util.WallpaperUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.zm.module.wallpaper.R;
import com.zm.module.wallpaper.adapter.TiktokAdapter;
import com.zm.module.wallpaper.base.BaseVideoActivity;
import com.zm.module.wallpaper.data.CoinEntity;
import com.zm.module.wallpaper.data.MediaBean;
import com.zm.module.wallpaper.data.MediaEntityItem;
import com.zm.module.wallpaper.dialog.CoinDialog;
import com.zm.module.wallpaper.dialog.PermissionShowDialog;
import com.zm.module.wallpaper.dialog.PermissionSuccDialog;
import com.zm.module.wallpaper.dialog.ShareDialog;
import com.zm.module.wallpaper.service.VideoLiveWallpaper;
import com.zm.module.wallpaper.service.VideoLiveWallpaper2;
import com.zm.module.wallpaper.util.RingUtils;
import com.zm.module.wallpaper.view.CircularProgressView;
import com.zm.module.wallpaper.view.TikTokController;
import com.zm.module.wallpaper.view.TikTokView;
import com.zm.module.wallpaper.view.VerticalViewPager;
import com.zm.module.wallpaper.viewmodel.ListViewModel;

import configs.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import xyz.doikki.videoplayer.player.VideoView;

@Route(path = "/module_wallpaper/BROWSE")
public class TikTokActivity extends BaseVideoActivity<VideoView> implements OnTikClickListener {

    /**
     * Storage permissions requested before every download, ringtone and lock-screen step; when
     * they are refused, each flow ends with a toast.
     */
    private static final String[] downPermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private VerticalViewPager mViewPager;
    private PreloadManager mPreloadManager;
    private TikTokController mController;
    private TiktokAdapter mTiktokAdapter;
    /**
     * Handed to TiktokAdapter in initViewPager and mixes content beans with ad beans (isAD true);
     * after each change the code calls notifyDataSetChanged.
     */
    private List<MediaBean> mVideoList = new ArrayList<>();
    /**
     * Position whose holder last received the player in startPlay; it starts at 0, and
     * onPageSelected ignores a selection equal to it.
     */
    private int mCurPos;

    //详情的参数
    public int type = 1;
    /**
     * 分类推荐ID
     */
    public long id = 1;
    /**
     * 分类ID
     */
    public int class_id = 1;
    /**
     * Also reused as the file name for downloads: the ring, lock-screen and wallpaper flows
     * overwrite it with the URL tail, slash included, before downFile and CopyMP4ToRing read it
     * back.
     */
    public String name;
    public String nickname;
    public String tag;
    public String url;
    public String path;
    public String pic;
    public String share_url;
    /**
     * Source of the detail batches and coin results that initView observes.
     */
    public ListViewModel viewModel;
    private AppCompatImageView back;
    /**
     * Set to 1 or 4 by the ringtone menu and stored under 'ring_type' in CopyMP4ToRing.
     */
    public int ring_type = 1;
    /**
     * Host for ads shown before actions (coins, ringtone, wallpaper, lock screen); feed ad pages
     * get their own FrameLayout in startPlay.
     */
    private FrameLayout frame_ad;
    /**
     * Overlay shown by downFile while a file is downloading; circleProgressbar below shows the
     * progress.
     */
    private LinearLayoutCompat loading;
    private CircularProgressView circleProgressbar;
    /**
     * Item of the last initial, ring or collect action; onActivityResult replays OnSetRingClick
     * with it once write-settings access is granted.
     */
    private MediaBean operateMediaBean;

    /**
     * Ad position names rotated by adIndex % 3 when ad pages are spliced into the feed.
     */
    private String[] adList = new String[]{"in_slip_draw", "in_slip_draw1", "in_slip_draw2"};
    /**
     * Advanced only when an ad page is actually inserted, so a skipped slot does not move the
     * rotation.
     */
    public int adIndex = 0;
    /**
     * With SINGLE set, initView requests nothing, and onPageSelected never loads more because the
     * list stays at one item.
     */
    public boolean single = false;
    /**
     * Last feed ad loaded in startPlay; paused when a content page starts and resumed when an ad
     * page that already holds a view is selected again.
     */
    private AdView adView=null;
    /**
     * True until the first appendMediaList call, which uses the first-batch ad slots.
     */
    public boolean isFirst = true;
    /**
     * Item waiting for lock-screen setup while the permission guide and PermissionCheckActivity
     * run; showSetSuccessDialog applies it.
     */
    private MediaBean lockMediaBean;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_tiktok;
    }

    @Override
    public int getTitleResId() {
        return R.string.app_name;
    }

    @Override
    public void initView() {
        super.initView();
        viewModel = ViewModelProviders.of(this).get(ListViewModel.class);
        setStatusBarTransparent();

        // Must run before the bean below is added, because it creates mTiktokAdapter, which is
        // notified afterwards.
        initViewPager();
        mPreloadManager = PreloadManager.getInstance(this);

        // Missing extras fall back to 1 for TYPE, ID and CLASS_ID and to false for SINGLE; the
        // string extras stay null.
        type = getIntent().getIntExtra("TYPE", 1);
        id = getIntent().getLongExtra("ID", 1);
        class_id = getIntent().getIntExtra("CLASS_ID", 1);
        name = getIntent().getStringExtra("NAME");
        nickname = getIntent().getStringExtra("NICKNAME");
        tag = getIntent().getStringExtra("TAG");
        path = getIntent().getStringExtra("PATH");
        pic = getIntent().getStringExtra("PIC");
        url = getIntent().getStringExtra("URL");
        share_url = getIntent().getStringExtra("SHARE_URL");
        single = getIntent().getBooleanExtra("SINGLE", false);
        // After the extras, so its event follows the page's type.
        initVideoView();

        // The tapped item becomes page 0 so it shows before any batch arrives; its class_id is not
        // set, so the first extra load uses the CLASS_ID extra instead.
        MediaBean bean = new MediaBean();
        bean.setMediaType(type);
        bean.setId(id);
        bean.setTitle(name);
        bean.setNickname(nickname);
        bean.setTag(tag);
        bean.setPic(pic);
        bean.setOriginalPath(path);
        bean.setShare_url(share_url);
        // Only type 1 gets a play URL; startPlay releases the player for any other media type.
        if (type == 1) {
            bean.setVideoUrl(url);
        } else if (type == 2) {
            EventReporter.report("pd_s", "", "");
        }
        if (!single) {
            // The long id is cast to int here and in onPageSelected, so only its low 32 bits reach
            // the request.
            viewModel.loadDetailedData(class_id, (int) id);
        }
        operateMediaBean = bean;
        mVideoList.add(bean);
        mTiktokAdapter.notifyDataSetChanged();
        // Posted so the pager has laid out and attached page 0; startPlay only searches attached
        // children and does nothing before layout.
        mViewPager.post(() -> {
            startFirstPlay();
        });
        // Each emitted batch is added after the existing pages, with ad pages included.
        viewModel.getDetailedList().observe(this, mediaEntityItems -> {
            appendMediaList(mediaEntityItems);
        });
        // Coin results, produced by requestChargeCoin after the charge ads, end in the coin
        // dialog.
        viewModel.getCoinData().observe(this, coinEntity -> showCoinDialog(coinEntity));
    }

    private void startFirstPlay() {
        startPlay(0);
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.vvp);
        back = findViewById(R.id.back);
        frame_ad = findViewById(R.id.frame_ad);
        loading = findViewById(R.id.loading);
        circleProgressbar = findViewById(R.id.circleProgressbar);
        // Keeps up to four pages on each side attached, so startPlay and findCusView can find
        // nearby holders among the pager's children.
        mViewPager.setOffscreenPageLimit(4);
        mTiktokAdapter = new TiktokAdapter(this, mVideoList);
        mViewPager.setAdapter(mTiktokAdapter);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // True when the current drag moves toward lower positions; passed to the preloader
            // with mCurPos when pausing and resuming.
            private boolean mIsReverseScroll;
            // Item that was current when the latest drag began.
            private int mCurItem;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // The start item is captured only at the start of a drag, so a settle that follows
                // a fling still compares against it.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mCurItem = mViewPager.getCurrentItem();
                }
                // Preloading around mCurPos resumes only when the pager is idle; dragging and
                // settling both pause it.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll);
                } else {
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // onPageScrolled reports the page at the top edge; while it equals the start item
                // the flag keeps its last value. Example: dragging back from item 5 reports
                // position 4, so the flag becomes true.
                if (position == mCurItem) {
                    return;
                }
                mIsReverseScroll = position < mCurItem;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // A selection equal to the page already set up is ignored, so the player is not
                // restarted on it.
                if (position == mCurPos) return;
                startPlay(position);
                // Prefetch when within two pages of the end: with 10 pages, selecting 8 or 9
                // requests a batch. The last page's id and class_id serve as the cursor, and that
                // page is always content because appendMediaList adds each ad before an item.
                if (mVideoList != null && mVideoList.size() > 1 && position >= mVideoList.size() - 2) {
                    //加载分类详情数据
                    int id = (int) mVideoList.get(mVideoList.size() - 1).getId();
                    int class_id = mVideoList.get(mVideoList.size() - 1).getClass_id();
                    viewModel.loadDetailedData(class_id, id);
                }
            }
        });
        // Back simply finishes; playback and preload cleanup follow through onDestroy.
        back.setOnClickListener(this::onBackClicked);
    }

    private void initVideoView() {
        // A single player for all pages; startPlay detaches it from the old page and attaches it
        // to the selected one.
        mVideoView = new VideoView(this);
        mVideoView.setLooping(true);
        mVideoView.setRenderViewFactory(xyz.doikki.videoplayer.render.TextureRenderViewFactory.create());
        // The controller receives each selected page's TikTokView as its component in startPlay.
        mController = new TikTokController(this);
        mVideoView.setVideoController(mController);
        if (type == 2) {
            EventReporter.report("ps", "", "");
        } else {
            EventReporter.report("vs", "", "");
        }
    }

    /**
     * A null list leaves the pages as they are but still clears isFirst; an empty list only
     * notifies the adapter.
     */
    private void appendMediaList(List<MediaEntityItem> mediaEntityItems) {
        if (mediaEntityItems != null) {
            if (mediaEntityItems.size() > 0) {
                for (int i = 0; i < mediaEntityItems.size(); i++) {
                    MediaEntityItem item = mediaEntityItems.get(i);
                    MediaBean bean = new MediaBean();
                    // Every appended item takes the activity's type, not a type of its own, so a
                    // batch plays or skips video the same way as the first item.
                    bean.setMediaType(type);
                    bean.setId(item.getId());
                    bean.setClass_id(item.getClass_id());
                    bean.setTitle(item.getName());
                    bean.setNickname(item.getNickname());
                    bean.setTag(item.getTaglist());
                    bean.setHit(item.getHit());
                    bean.setHitStr(item.getHitStr());
                    bean.setShare_url(item.getShare_url());
                    bean.setPic(item.getPic());
                    bean.setDuration(item.getDuration());
                    // The preface field becomes the original path that picture wallpaper and
                    // picture lock screen use.
                    bean.setOriginalPath(item.getPreface());
                    bean.setCollect(item.is_collect());
                    if (type == 1) {
                        bean.setVideoUrl(item.getUrl());
                    }
                    // Ad pages are spliced in only when the review flag is off and the chosen
                    // position has valid scripts.
                    if (!Constants.Companion.getDYNC_REVIEW_STATE()) {
                        // First batch: ads go before items 1 and 5. With 8 items and all ads
                        // valid, the list after the tapped page reads item0, ad in_slip_draw,
                        // item1..item4, ad in_slip_draw1, item5..item7.
                        if (isFirst) {
                            if (i == 1 || i == 5) {
                                String adname = adList[adIndex % 3];
                                boolean isAD = AdConfigManager.INSTANCE.hasValidScripts(adname);
                                if (isAD) {
                                    mVideoList.add(new MediaBean(true, adname));
                                    adIndex++;
                                }
                            }
                        } else {
                            // Later batches place ads before items 0, 5, 10 and so on, so a batch
                            // of 12 gets up to three ads and the rotation carries on from adIndex.
                            if (i % 5 == 0) {
                                String adname = adList[adIndex % 3];
                                boolean isAD = AdConfigManager.INSTANCE.hasValidScripts(adname);
                                if (isAD) {
                                    mVideoList.add(new MediaBean(true, adname));
                                    adIndex++;
                                }
                            }
                        }
                    }
                    // The content bean goes after any ad inserted at the same index, so a batch
                    // never ends with an ad page.
                    mVideoList.add(bean);
                }
            }
            mTiktokAdapter.notifyDataSetChanged();
        }
        // Cleared on every call, including a null list, so only the first emission uses the
        // 1-and-5 slots.
        isFirst = false;
    }

    private void showCoinDialog(CoinEntity coinEntity) {
        // The amount is turned into text; the dialog is added under an empty tag.
        CoinDialog dialog = CoinDialog.Companion.newInstance(coinEntity.getCoin() + "");
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void OnMediaClick(MediaBean bean, boolean isVideo) {
        // isVideo chooses between a live video wallpaper and a still wallpaper inside
        // playAdToPaper.
        playAdToPaper(bean, isVideo);
    }

    @Override
    public void OnCNClick() {
        // Starts the two-stage ad chain that ends in a coin grant.
        chargingAD("in_zq_video");
    }

    /**
     * Coins are granted only by the last stage: closing the 'in_zq_video' ad calls this again with
     * 'in_zq_chaping', and closing that one finishes task 52 and requests coins. With the
     * blacklist or review flag set, the grant happens at once without ads.
     */
    private void chargingAD(String position) {
        if (AdConfigManager.INSTANCE.hasBlackConfig() || Constants.Companion.getDYNC_REVIEW_STATE()) {
            viewModel.finishTask(52);
            viewModel.requestChargeCoin();
        } else {
            if ("in_zq_video".equals(position)) {
                ToastUtils.INSTANCE.toast("正在加载视频", 100, TikTokActivity.this);
            }
            boolean isAD = AdConfigManager.INSTANCE.hasValidScripts(position);
            if (isAD) {
                // Observed with this activity as lifecycle owner, so the callback runs only while
                // the activity is at least started and is removed on destroy.
                AdViewFactory.INSTANCE.requestAd(position).observe(TikTokActivity.this, new Observer<AdInfo>() {
                    @Override
                    public void onChanged(AdInfo adInfo) {
                        // The ad is rendered into frame_ad; when loadAd returns null no close
                        // callback is registered.
                        AdView adView = AdPoolFactory.INSTANCE.loadAd(adInfo,frame_ad);
                        // Black backdrop behind the ad inside the shared ad frame.
                        frame_ad.setBackgroundColor(getResources().getColor(R.color.black));
                        if (adView!=null){
                            adView.setOnAdClose(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    if ("in_zq_video".equals(position)) {
                                        chargingAD("in_zq_chaping");
                                    } else {
                                        viewModel.finishTask(52);
                                        viewModel.requestChargeCoin();
                                        if (type == 2) {
                                            EventReporter.report("pd_re", "", "");
                                        } else {
                                            EventReporter.report("vd_re", "", "");
                                        }
                                    }
                                    // Function0<Unit> comes from Kotlin; returning null from Java
                                    // is accepted as the Unit result.
                                    return null;
                                }
                            });
                        }

                    }

                });
            }
        }
    }

    @Override
    public void OnSetRingClick(MediaBean bean) {
        if (bean == null) {
            return;
        }
        // Saved so the flow can resume from onActivityResult after the system write-settings
        // screen.
        operateMediaBean = bean;
        // On API 23 and up a ringtone needs the WRITE_SETTINGS grant; without it the user is sent
        // to grant it and this call ends, and the retry comes in onActivityResult under
        // REQUEST_SETTING_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean b = Settings.System.canWrite(this);
            if (!b) {
                RingUtils.requestWriteSettings(this);
                return;
            }
        }
        EventReporter.report("vd_sbd", "", "");
        // The blacklist or review flag skips the ad. Otherwise an 'in_set_video' ad with valid
        // scripts runs first and doSetRing follows its close, or runs at once if the ad did not
        // load; without valid scripts doSetRing runs directly.
        if (AdConfigManager.INSTANCE.hasBlackConfig() || Constants.Companion.getDYNC_REVIEW_STATE()) {
            doSetRing(bean);
        } else {
            boolean isAD = AdConfigManager.INSTANCE.hasValidScripts("in_set_video");
            if (isAD) {
                AdViewFactory.INSTANCE.requestAd("in_set_video").observe(TikTokActivity.this, new Observer<AdInfo>() {
                    @Override
                    public void onChanged(AdInfo adInfo) {
                        AdView adView = AdPoolFactory.INSTANCE.loadAd(adInfo,frame_ad);
                        if (adView!=null){
                            adView.setOnAdClose(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    // Continues 100 ms after the ad closes rather than inside the
                                    // close callback.
                                    AQUtility.postDelayed(() -> doSetRing(bean), 100);
                                    return null;
                                }
                            });
                        }else{
                            AQUtility.postDelayed(() -> doSetRing(bean), 100);
                        }

                    }

                });
            } else {
                doSetRing(bean);
            }
        }
    }

    private void doSetRing(MediaBean bean) {
        RxPermissions rxPermissions = new RxPermissions(this);
        // The menu appears only after both storage permissions are granted; a refusal shows a
        // toast.
        rxPermissions.request(downPermission).subscribe(aBoolean -> {
            if (aBoolean) {
                // The first entry maps to ring_type 1, the second to 4; ring_type is stored later
                // by CopyMP4ToRing.
                com.bravavik.android.dialog.BottomMenu.show(this, new String[]{"手机", "闹钟"}, (item, position) -> {
                    if (position == 0) {
                        ring_type = 1;
                    } else if (position == 1) {
                        ring_type = 4;
                    }
                    String url = bean.getVideoUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // Keeps the URL tail with its slash: for 'a/b/clip.mp4', name becomes
                        // '/clip.mp4' and the local file is <external>/nrqf/clip.mp4.
                        // setLockScreen and setVideoPaper build the same path, so a file fetched
                        // by any of them is reused.
                        name = url.substring(url.lastIndexOf("/"));
                        String tempStr = Environment
                                .getExternalStorageDirectory().getAbsolutePath() + "/nrqf" + name;
                        if (FileUtils.isFileExists(tempStr)) {
                            CopyMP4ToRing(tempStr);
                        } else {
                            // The path given to OnResult is not used; the copy reads tempStr,
                            // relying on the downloader storing the file under name in 'nrqf'.
                            downFile(url, new DownloadResultListener() {
                                @Override
                                public void OnResult(String path) {
                                    CopyMP4ToRing(tempStr);
                                }

                                @Override
                                public void OnFailed() {

                                }
                            });
                        }
                    } else {
                        Log.e("sax", "onClick: 地址有误");
                    }
                }).setTitle("来电声音设置");
            } else {
                Toast.makeText(this, "需要存储权限", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void downFile(String downpath, @NonNull DownloadResultListener resultListener) {
        // Asks for storage again even when the caller already did, then downloads into 'nrqf'
        // under the current name field.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(downPermission).subscribe(aBoolean -> {
            if (aBoolean) {
                // The overlay is shown before the download starts; both callbacks hide it after a
                // short delay.
                loading.setVisibility(View.VISIBLE);
                com.bravavik.android.util.FileDownloader.getInstance().with(this).fileName(name).directory("nrqf").url(downpath)
                        .callback(new com.bravavik.android.util.FileDownloader.Callback() {
                            @Override
                            public void failed() {
                                // Failure reaches the listener first, and the overlay hides 50 ms
                                // later.
                                resultListener.OnFailed();
                                AQUtility.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.setVisibility(View.GONE);
                                    }
                                }, 50);
                            }

                            @Override
                            public void run(int progress) {
                                // Progress values go straight to the circular view.
                                circleProgressbar.setProgress(progress);
                            }

                            @Override
                            public void success(Uri path) {
                                // Success hides the overlay after 10 ms and passes the result Uri
                                // to the listener as a string.
                                AQUtility.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.setVisibility(View.GONE);
                                    }
                                }, 10);
                                resultListener.OnResult(path.toString());
                            }
                        }).start();
            } else {
                Toast.makeText(this, "需要存储权限", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the downloaded video file byte for byte into Music/nrqf2 with '.mp3' appended:
     * '/clip.mp4' becomes <external>/Music/nrqf2/clip.mp4.mp3. An existing copy is reused rather
     * than copied again.
     */
    private void CopyMP4ToRing(String tempStr) {
        String fileDir = Environment
                .getExternalStorageDirectory().getAbsolutePath() + "/Music/nrqf2";
        File file = new File(fileDir);
        // mkdirs also succeeds quietly when the folder already exists; its result is not checked.
        file.mkdirs();
        String format = fileDir + name + ".mp3";

        if (!FileUtils.isFileExists(format)) {
            try {
                FileUtils.copyFile(tempStr, format);
            } catch (IOException e) {
                e.printStackTrace();
                // No ring file, so nothing is saved or set.
                return;
            }
        }
        // The path and ring_type are stored before setRingtone, which is passed only the context.
        SpUtils.getInstance().putString("ring_path", format);
        SpUtils.getInstance().putInt("ring_type", ring_type);
        RingUtils.setRingtone(this);
        EventReporter.report("vd_sbs", "", "");
    }

    @Override
    public void OnShareClick(MediaBean bean) {
        EventReporter.report("sr_c", "", "");
        // Each field is joined with an empty string, so a null value arrives as the text 'null'
        // rather than null.
        ShareDialog shareDialog = new ShareDialog().setShareData(bean.getShare_url() + "", bean.getTitle() + "", bean.getTitle() + "", bean.getPic() + "");
        shareDialog.show(getSupportFragmentManager(), "share");
    }

    @Override
    public void OnCollect(MediaBean datas) {
        // Only records the item; this method does nothing else.
        operateMediaBean = datas;
    }

    @Override
    public void OnSetLockClick(MediaBean bean1) {
        // Event names follow the item's own media type here, unlike playAdToPaper, which uses the
        // page type.
        if (bean1.getMediaType() == 1) {
            EventReporter.report("vd_sl", "", "");
        } else {
            EventReporter.report("pd_sl", "", "");
        }
        // Kept for showSetSuccessDialog, which applies it once PermissionCheckActivity returns
        // RESULT_OK.
        lockMediaBean = bean1;
        // Video lock screens first go through the permission guide, while pictures go straight to
        // setLockScreen. After an ad the same split happens on its close, or at once if it did not
        // load, in both cases 100 ms later.
        if (AdConfigManager.INSTANCE.hasBlackConfig() || Constants.Companion.getDYNC_REVIEW_STATE()) {
            if (bean1.getMediaType() == 1) {
                showPermissionShowDialog();
            } else {
                setLockScreen(bean1);
            }
        } else {
            boolean isAD = AdConfigManager.INSTANCE.hasValidScripts("in_set_video");
            if (isAD) {
                AdViewFactory.INSTANCE.requestAd("in_set_video").observe(TikTokActivity.this, new Observer<AdInfo>() {
                    @Override
                    public void onChanged(AdInfo adInfo) {
                        AdView adView = AdPoolFactory.INSTANCE.loadAd(adInfo,frame_ad);
                        if (adView!=null){
                            adView.setOnAdClose(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    if (bean1.getMediaType() == 1) {
                                        AQUtility.postDelayed(() -> showPermissionShowDialog(), 100);
                                    } else {
                                        AQUtility.postDelayed(() -> setLockScreen(bean1), 100);
                                    }
                                    return null;
                                }
                            });
                        }else{
                            if (bean1.getMediaType() == 1) {
                                AQUtility.postDelayed(() -> showPermissionShowDialog(), 100);
                            } else {
                                AQUtility.postDelayed(() -> setLockScreen(bean1), 100);
                            }
                        }

                    }

                });
            } else if (bean1.getMediaType() == 1) {
                showPermissionShowDialog();
            } else {
                setLockScreen(bean1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CAST: the screen closes when the current live wallpaper belongs to this app.
        if (requestCode == REQUEST_CAST) {
            if (isLiveWallpaperChanged()) {
                finish();
            }
        } else if (requestCode == REQUEST_SETTING_CODE) {
            //需要特殊权限判断
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // After the write-settings screen returns, the ringtone flow restarts with the
                // saved item; a refusal only shows a toast.
                if (Settings.System.canWrite(this)) {
                    if (operateMediaBean != null) {
                        this.OnSetRingClick(operateMediaBean);
                    }
                } else {
                    Toast.makeText(this, "用户未授权，无法完成设置铃声", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            showSetSuccessDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued preloads are removed and the preload cache deleted after super.onDestroy, so
        // cached clips do not stay behind this screen.
        mPreloadManager.removeAllPreloadTask();
        PreloadCache.clearAllCache(this);
    }

    /**
     * Request code for PermissionCheckActivity, checked together with RESULT_OK in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 10052;

    private void showPermissionShowDialog() {
        // GUIDE defaults to true and is cleared before the dialog is shown, so the guide appears
        // at most once while the preference is kept, even when it is skipped because the activity
        // is finishing. Later calls open PermissionCheckActivity directly.
        if (SpUtils.getInstance().getBoolean("GUIDE", true)) {
            SpUtils.getInstance().putBoolean("GUIDE", false);
            PermissionShowDialog dialog = new PermissionShowDialog(this, R.style.DialogCommon);
            dialog.setOnAgreeCallback(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    dialog.dismiss();
                    Intent intent = new Intent(TikTokActivity.this, PermissionCheckActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                    return null;
                }
            });
            // Showing a dialog on a finishing or destroyed activity fails, so both cases return
            // early and any other exception from show is printed and dropped.
            try {
                if (isFinishing()) {
                    return;
                }
                if (isDestroyed()) {
                    return;
                }
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //已经展示过一次授权引导页了，直接跳转到授权页面
            Intent intent = new Intent(this, PermissionCheckActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * 判断当前的动态壁纸是不是本应用的，并停止本应用的壁纸服务
     */
    public boolean isLiveWallpaperChanged() {
        // A static wallpaper gives null info, and the method returns false.
        WallpaperManager wm = WallpaperManager.getInstance(this);
        WallpaperInfo info = wm.getWallpaperInfo();
        String packageName = null;
        if (info != null) {
            packageName = info.getPackageName();
            String currentWallpaperSize = info.getServiceName();
            // The service name picks which of the two services to stop: '...VideoLiveWallpaper2'
            // ends with '2', so only the second test matches it. The stop happens before the
            // package comparison below.
            if (currentWallpaperSize.endsWith("VideoLiveWallpaper")) {
                Intent intent = new Intent(TikTokActivity.this, VideoLiveWallpaper.class);
                intent.setPackage("com.zm.module.wallpaper.service");
                stopService(intent);
            } else if (currentWallpaperSize.endsWith("VideoLiveWallpaper2")) {
                Intent intent = new Intent(TikTokActivity.this, VideoLiveWallpaper2.class);
                intent.setPackage("com.zm.module.wallpaper.service");
                stopService(intent);
            }
            // True only when the wallpaper's package is this app's package.
            if (packageName.equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }


    private void showSetSuccessDialog() {
        PermissionSuccDialog dialog = new PermissionSuccDialog(this, R.style.DialogCommon);
        // Closing the dialog goes on to the lock-screen step with the item saved in
        // OnSetLockClick.
        dialog.setOnCloseCallback(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                dialog.dismiss();
                setLockScreen(lockMediaBean);
                return null;
            }
        });
        dialog.show();
    }

    public void setLockScreen(MediaBean bean) {
        // A null item ends quietly, as happens when no lock item was ever saved.
        if (bean == null) {
            return;
        }
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(downPermission).subscribe(aBoolean -> {
            if (aBoolean) {
                // Video lock screens only store settings: lock_is_video, then the local path under
                // lock_video and lock_mute as the inverse of the chosen sound option.
                if (bean.getMediaType() == 1) {
                    SpUtils.getInstance().putBoolean("lock_is_video", true);
                    com.bravavik.android.dialog.BottomMenu.show(this, new String[]{"无声模式", "有声音模式"}, (item, position) -> {
                        boolean isVocie = false;
                        // The first option means silent and the second means sound; any other
                        // position stays silent.
                        if (position == 0) {
                            isVocie = false;
                        } else if (position == 1) {
                            isVocie = true;
                        }
                        String url = bean.getVideoUrl();
                        if (!TextUtils.isEmpty(url)) {
                            name = url.substring(url.lastIndexOf("/"));
                            String path = Environment
                                    .getExternalStorageDirectory().getAbsolutePath() + "/nrqf" + name;
                            // A file already in 'nrqf' is used without downloading.
                            if (FileUtils.isFileExists(path)) {
                                SpUtils.getInstance().putString("lock_video", path);
                                SpUtils.getInstance().putBoolean("lock_mute", !isVocie);
                                Toast.makeText(this, "锁屏设置成功", Toast.LENGTH_SHORT).show();
                                EventReporter.report("vd_sls", "", "");
                            } else {
                                boolean finalIsVocie = isVocie;
                                downFile(url, new DownloadResultListener() {
                                    @Override
                                    public void OnResult(String result) {
                                        // Stores the precomputed local path, not the string that
                                        // the download returns.
                                        SpUtils.getInstance().putString("lock_video", path);
                                        SpUtils.getInstance().putBoolean("lock_mute", !finalIsVocie);
                                        Toast.makeText(TikTokActivity.this, "锁屏设置成功", Toast.LENGTH_SHORT).show();
                                        EventReporter.report("vd_sls", "", "");
                                    }

                                    @Override
                                    public void OnFailed() {

                                    }
                                });
                            }
                        } else {
                            Log.e("sax", "onClick: 地址有误");
                        }
                    }).setTitle("桌面锁屏设置");
                } else {
                    // Pictures use the tail of the original path and are applied through
                    // WallpaperUtils once the file is local.
                    SpUtils.getInstance().putBoolean("lock_is_video", false);
                    String originalPath = bean.getOriginalPath();
                    if (!TextUtils.isEmpty(originalPath)) {
                        name = originalPath.substring(originalPath.lastIndexOf("/"));
                        String tempStr = Environment
                                .getExternalStorageDirectory().getAbsolutePath() + "/nrqf" + name;
                        if (FileUtils.isFileExists(tempStr)) {
                            WallpaperUtils.setLockScreenWallpaper(this, tempStr);
                            Toast.makeText(this, "锁屏设置成功", Toast.LENGTH_SHORT).show();
                            EventReporter.report("pd_ss", "", "");
                        } else {
                            downFile(originalPath, new DownloadResultListener() {
                                @Override
                                public void OnResult(String result) {
                                    WallpaperUtils.setLockScreenWallpaper(TikTokActivity.this, tempStr);
                                    Toast.makeText(TikTokActivity.this, "锁屏设置成功", Toast.LENGTH_SHORT).show();
                                    EventReporter.report("pd_ss", "", "");
                                }

                                @Override
                                public void OnFailed() {

                                }
                            });
                        }
                    } else {
                        Log.e("sax", "onClick: 地址有误");
                    }
                }
            } else {
                Toast.makeText(this, "需要存储权限", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void setVideoPaper(MediaBean bean) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(downPermission).subscribe(aBoolean -> {
            if (aBoolean) {
                // Sound choice as in setLockScreen: the first entry is silent, the second has
                // sound.
                com.bravavik.android.dialog.BottomMenu.show(this, new String[]{"无声模式", "有声音模式"}, (item, position) -> {
                    boolean isVocie = false;
                    if (position == 0) {
                        isVocie = false;
                    } else if (position == 1) {
                        isVocie = true;
                    }
                    String url = bean.getVideoUrl();
                    if (!TextUtils.isEmpty(url)) {
                        name = url.substring(url.lastIndexOf("/"));
                        String path = Environment
                                .getExternalStorageDirectory().getAbsolutePath() + "/nrqf" + name;
                        // The local path is stored under 'path' before the file is checked or
                        // downloaded.
                        SpUtils.getInstance().putString("path", path);
                        if (FileUtils.isFileExists(path)) {
                            // An existing local file goes straight to setWallPaper; otherwise the
                            // download's success leads there.
                            setWallPaper(isVocie);
                        } else {
                            boolean finalIsVocie = isVocie;
                            downFile(url, new DownloadResultListener() {
                                @Override
                                public void OnResult(String path) {
                                    setWallPaper(finalIsVocie);
                                }

                                @Override
                                public void OnFailed() {

                                }
                            });
                        }
                    } else {
                        Log.e("sax", "onClick: 地址有误");
                    }
                }).setTitle("视频桌面声音设置");
            } else {
                Toast.makeText(this, "需要存储权限", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setWallPaper(boolean isVocie) {
        // Alternates between the two wallpaper services. The one stored under 'service'
        // (VideoLiveWallpaper by default) is replaced by the other, which gets the sound setting
        // and is set as wallpaper. Example: the first call switches to VideoLiveWallpaper2, and
        // the next call switches back.
        String services = SpUtils.getInstance().getString("service", "com.zm.module.wallpaper.service.VideoLiveWallpaper");
        // The sound choice is stored as 'voice' before either service is configured.
        SpUtils.getInstance().putBoolean("voice", isVocie);
        if (isVocie) {
            if (services.equals("com.zm.module.wallpaper.service.VideoLiveWallpaper")) {
                SpUtils.getInstance().putString("service", "com.zm.module.wallpaper.service.VideoLiveWallpaper2");
                VideoLiveWallpaper2.enableVoice(this);
                VideoLiveWallpaper2.setToWallPaper(this);
            } else {
                SpUtils.getInstance().putString("service", "com.zm.module.wallpaper.service.VideoLiveWallpaper");
                VideoLiveWallpaper.enableVoice(this);
                VideoLiveWallpaper.setToWallPaper(this);
            }
        } else {
            if (services.equals("com.zm.module.wallpaper.service.VideoLiveWallpaper")) {
                SpUtils.getInstance().putString("service", "com.zm.module.wallpaper.service.VideoLiveWallpaper2");
                VideoLiveWallpaper2.muteVoice(this);
                VideoLiveWallpaper2.setToWallPaper(this);
            } else {
                SpUtils.getInstance().putString("service", "com.zm.module.wallpaper.service.VideoLiveWallpaper");
                VideoLiveWallpaper.muteVoice(this);
                VideoLiveWallpaper.setToWallPaper(this);
            }
        }
    }

    private void playAdToPaper(MediaBean bean, boolean isVideo) {
        // Event names follow the page type, not the type of the clicked item.
        if (type == 2) {
            EventReporter.report("pd_sw", "", "");
        } else {
            EventReporter.report("vd_sw", "", "");
        }
        // Without ads, video items finish task 55 and go to setVideoPaper, and pictures finish
        // task 54 and are applied by the current page's TikTokView from the original path. Nothing
        // happens when that view is not found.
        if (AdConfigManager.INSTANCE.hasBlackConfig() || Constants.Companion.getDYNC_REVIEW_STATE()) {
            if (mViewPager != null && bean != null) {
                TikTokView tikTokView = findCusView();
                if (tikTokView != null) {
                    if (isVideo) {
                        viewModel.finishTask(55);
                        setVideoPaper(bean);
                    } else {
                        viewModel.finishTask(54);
                        tikTokView.setWallpaper(TikTokActivity.this, bean.getOriginalPath());
                    }
                }
            }
        } else {
            // With ads the same steps follow the ad's close, or run at once when the ad did not
            // load; only the video step waits 100 ms.
            boolean isAD = AdConfigManager.INSTANCE.hasValidScripts("in_set_video");
            if (isAD) {
                AdViewFactory.INSTANCE.requestAd("in_set_video").observe(TikTokActivity.this, new Observer<AdInfo>() {
                    @Override
                    public void onChanged(AdInfo adInfo) {
                        AdView adView = AdPoolFactory.INSTANCE.loadAd(adInfo,frame_ad);
                        if (adView!=null){
                            adView.setOnAdClose(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    if (mViewPager != null && bean != null) {
                                        TikTokView tikTokView = findCusView();
                                        if (tikTokView != null) {
                                            if (isVideo) {
                                                viewModel.finishTask(55);
                                                AQUtility.postDelayed(() -> setVideoPaper(bean), 100);
                                            } else {
                                                viewModel.finishTask(54);
                                                tikTokView.setWallpaper(TikTokActivity.this, bean.getOriginalPath());
                                            }
                                        }
                                    }
                                    return null;
                                }
                            });
                        }else{
                            if (mViewPager != null && bean != null) {
                                TikTokView tikTokView = findCusView();
                                if (tikTokView != null) {
                                    if (isVideo) {
                                        viewModel.finishTask(55);
                                        AQUtility.postDelayed(() -> setVideoPaper(bean), 100);
                                    } else {
                                        viewModel.finishTask(54);
                                        tikTokView.setWallpaper(TikTokActivity.this, bean.getOriginalPath());
                                    }
                                }
                            }
                        }
                    }

                });
            }
        }
    }

    private TikTokView findCusView() {
        TikTokView tikTokView = null;
        // Scans the attached children for the holder at mCurPos; the cast needs every child to
        // carry a TiktokAdapter.ViewHolder tag. Returns null when that page is not attached.
        for (int i = 0, j = mViewPager.getChildCount(); i < j; i++) {
            View itemView = mViewPager.getChildAt(i);
            TiktokAdapter.ViewHolder viewHolder = (TiktokAdapter.ViewHolder) itemView.getTag();
            if (viewHolder.position == mCurPos) {
                tikTokView = itemView.findViewById(R.id.tiktok_View);
            }
        }
        return tikTokView;
    }

    private void startPlay(int position) {
        // Only attached pages are searched, so a position without a view leaves the player and
        // mCurPos unchanged.
        for (int i = 0, j = mViewPager.getChildCount(); i < j; i++) {
            View itemView = mViewPager.getChildAt(i);
            TiktokAdapter.ViewHolder viewHolder = (TiktokAdapter.ViewHolder) itemView.getTag();
            if (viewHolder.position == position) {
                // The shared player is released and removed from its old parent first, because a
                // view can have only one parent.
                if (mVideoView != null) {
                    mVideoView.release();
                    ViewParent parent = mVideoView.getParent();
                    if (parent instanceof FrameLayout) {
                        ((FrameLayout) parent).removeView(mVideoView);
                    }
                }
                MediaBean mediaBean = mVideoList.get(position);
                if (!mediaBean.isAD()) {
                    // Pauses the last feed ad before content starts playing.
                    if (adView!=null){
                        adView.pause();
                    }
                    // The page's TikTokView becomes the controller's component, and the player is
                    // added at index 0 so it is drawn below the page's other children.
                    mController.addControlComponent(viewHolder.tikTokView, true);
                    viewHolder.container.addView(mVideoView, 0);
                    TikTokView tikTokView = itemView.findViewById(R.id.tiktok_View);
                    tikTokView.setMediaBean(mediaBean);
                    // Clicks on this page come back to this activity's OnTikClickListener methods.
                    tikTokView.setOnTikClickListener(this);
                    switch (mediaBean.getMediaType()) {
                        case 1:
                            // The remote URL is mapped through the preload manager before playing,
                            // then the player starts on the mapped URL.
                            String playUrl = mPreloadManager.getPlayUrl(mediaBean.getVideoUrl());
                            mVideoView.setUrl(playUrl);
                            mVideoView.start();
                            break;
                        // Pictures and other types keep the player attached but released, so
                        // nothing plays.
                        case 0:
                            if (mVideoView!=null) {
                                mVideoView.release();
                            }
                            break;
                        default:
                            if (mVideoView!=null) {
                                mVideoView.release();
                            }
                            break;
                    }
                }else {
                    if (mVideoView!=null) {
                        mVideoView.release();
                    }
                    // An ad is requested only when the ad container is empty; a filled page just
                    // resumes the last loaded adView.
                    if (viewHolder.adContainer.getChildCount()==0){
                        boolean isAD = AdConfigManager.INSTANCE.hasValidScripts(mediaBean.getAdName());
                        if (isAD) {
                            AdViewFactory.INSTANCE.requestAd(mediaBean.getAdName()).observe(TikTokActivity.this, new Observer<AdInfo>() {
                                @Override
                                public void onChanged(AdInfo adInfo) {
                                    // Each feed ad gets a new FrameLayout, which is added to the
                                    // page only when loadAd returned an AdView.
                                    FrameLayout frame_ad = new FrameLayout(TikTokActivity.this);
                                    adView = AdPoolFactory.INSTANCE.loadAd(adInfo,frame_ad);
                                    if (adView!=null) {
                                        viewHolder.adContainer.addView(frame_ad, 0);
                                        adView.setOnAdClose(new Function0<Unit>() {
                                            @Override
                                            public Unit invoke() {
                                                return null;
                                            }
                                        });
                                        adView.setOnAdShow(new Function0<Unit>() {
                                            @Override
                                            public Unit invoke() {
                                                return null;
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }else{
                        if (adView!=null){
                            adView.resume();
                        }
                    }
                }

                // Recorded only after a holder for the position was found and set up.
                mCurPos = position;
                break;
            }
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    private static final int REQUEST_CAST = 777;
    private static final int REQUEST_SETTING_CODE = 1200;

    /**
     * Opens the system app-details screen for this package; NEW_TASK allows starting it from a
     * context that is not an activity.
     */
    public static void toSelfSetting(Context context) {
        Intent mIntent = new Intent();
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        mIntent.setData(uri);
        context.startActivity(mIntent);
    }

    private static boolean hasIntent(Context context, Intent intent) {
        // True when at least one activity resolves the intent under MATCH_DEFAULT_ONLY, meaning it
        // accepts implicit starts.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !list.isEmpty();
    }

    /**
     * 获取小米intent
     */
    private static Intent getXiaoMi(Context context) {
        // Tries narrower forms of the permission-editor intent and returns the first that
        // resolves: the action alone, then limited to the security center package, then two
        // explicit activity names. The last form is returned without checking.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (hasIntent(context, intent)) {
            return intent;
        }
        intent.setPackage("com.miui.securitycenter");
        if (hasIntent(context, intent)) {
            return intent;
        }
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        if (hasIntent(context, intent)) {
            return intent;
        }
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        return intent;
    }


    /**
     * Builds an explicit intent into the vendor permission manager: models that match the first
     * test open the tab activity with tabId '1', and all others open the detail activity with its
     * secure action. Both pass the package name, and startActivity throws
     * ActivityNotFoundException when the target is absent.
     */
    private static void goVivoMainager(Context context) {
        String str = Build.MODEL;
        // A model containing 'Y85A' fails the first part of the test, so it takes the else branch
        // unless it also contains the second model string.
        if ((str.contains("Y85") && !str.contains("Y85A")) || str.contains("vivo Y53L")) {
            Intent localIntent = new Intent();
            localIntent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
            localIntent.putExtra("packagename", context.getPackageName());
            localIntent.putExtra("tabId", "1");
            context.startActivity(localIntent);
        } else {
            Intent localIntent = new Intent();
            localIntent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
            localIntent.setAction("secure.intent.action.softPermissionDetail");
            localIntent.putExtra("packagename", context.getPackageName());
            context.startActivity(localIntent);
        }
    }
}
