/*
 * Runs a video editor's bottom bar: seven stacked panels ("levels") share one RelativeLayout, and
 * one is shown at a time with slide or scale animations. Item lists are built from RenderService's
 * native clips, from built-in effect arrays and from downloaded effect groups. These lists cover
 * clips, clips with transitions, filters, overlays, elements, captions and speeds, and each is
 * pushed into the adapter of its level. Clicks and selection methods write changes back to native
 * clips through NativeInterface and RenderService, and keep mCurrentClip, listLevel, effectType
 * and the cached lists in step. Bitmap and download callbacks hand work to msgHandler, whose
 * handleMessage refreshes adapters or reloads a list. onViewCreated binds MallService and creates
 * the position-effect map, onDestroy unbinds and releases lists, and backupCurrentClip must run
 * before restoreCurrentClip.
 */
package com.alvomex.videostarpro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvomex.starfx.videoshow.R;
import com.alvomex.videostarpro.base.BaseFragment;
import com.alvomex.videostarpro.base.WSApplication;
import com.alvomex.videostarpro.screens.MainActivity;
import com.alvomex.videostarpro.services.RenderMode;
import com.alvomex.videostarpro.services.RenderService;
import com.alvomex.videostarpro.small.StoreMallActivity;
import com.alvomex.videostarpro.small.data.EffectFile;
import com.alvomex.videostarpro.small.data.EffectGroup;
import com.alvomex.videostarpro.small.data.EffectItemInfo;
import com.alvomex.videostarpro.small.data.EffectRepository;
import com.alvomex.videostarpro.small.data.EffectStateStore;
import com.alvomex.videostarpro.small.download.DownloadManager;
import com.alvomex.videostarpro.small.download.MallDownloadListener;
import com.alvomex.videostarpro.small.download.MallService;
import com.alvomex.videostarpro.small.storage.EffectPathResolver;
import com.wondershare.filmorago.analytics.trackerpro;
import com.wondershare.filmorago.model.CaptionInfo;
import com.wondershare.filmorago.model.CaptionStyleMapper;
import com.wondershare.filmorago.model.EffectItem;
import com.wondershare.filmorago.navigation.Navigator;
import com.wondershare.filmorago.view.CircleImageView;
import com.wondershare.filmorago.view.adapter.CaptionAdapter;
import com.wondershare.filmorago.view.adapter.EffectAdapter;
import com.wondershare.filmorago.view.touch.ItemTouchCallback;
import com.wondershare.filmorago.view.touch.TouchHelper;
import com.wondershare.jni.InterfaceClip;
import com.wondershare.jni.NativeClip;
import com.wondershare.jni.NativeInterface;
import com.wondershare.utils.bitmap.BitmapLoadListener;
import com.wondershare.utils.bitmap.BitmapRequest;
import com.wondershare.utils.bitmap.LoadPriority;
import com.wondershare.utils.bitmap.MediaType;
import com.wondershare.utils.display.DisplayUtils;
import com.wondershare.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements Handler.Callback so msgHandler delivers into handleMessage, and View.OnClickListener
 * for every button registered in initViews, showAllClips, bindClipPager and bindBackButton. The
 * download and bitmap listener interfaces are the routes by which load and download callbacks
 * reach this fragment.
 */
public class FragmentBarBottom extends BaseFragment implements Handler.Callback, View.OnClickListener, MallDownloadListener, BitmapLoadListener {
    /**
     * Reused across calls: loadClipAndTransitionList clears it rather than replacing it, and
     * selectClipAndTransition scans its odd positions as transitions.
     */
    private List<EffectItem> clipAndTransitionList;

    // Track/item selection
    private int effectType;

    /**
     * Created in initHandler with this fragment as callback, so each posted message ends in
     * handleMessage on the looper of the thread that ran initHandler.
     */
    Handler msgHandler;
    private View bottomRightMore;
    // Lists for effect categories
    private List<EffectItem> filterList;
    /**
     * Filter, overlay and element lists are built once by their load methods and then cached.
     * reloadLevelData and clearEffectLists set them to null so that the next load rebuilds them.
     */
    private List<EffectItem> overlayList;
    private List<EffectItem> elementList;
    /**
     * Unlike the other lists, loadSpeedList clears and refills this one on every call.
     */
    private List<EffectItem> speedList;
    // Top-level "add/ok" button
    private ImageView clipAddButton;
    private TextView clipAddText;
    // Volume controls
    ImageView clipMuteButton;
    ImageView musicMuteButton;
    /**
     * Both seek bars get maxVolumeRate (200) as their maximum, and updateVolumeControls makes
     * progress equal to the volume percent, so full travel means 200%.
     */
    SeekBar clipVolumeSeekBar;
    SeekBar musicVolumeSeekBar;
    TextView clipVolumeValue;
    TextView musicVolumeValue;

    private View titleAddLayout;
    private View bottomLeftNone;
    private TextView noneLabel;
    private TextView pageIndicator;
    private CircleImageView clipThumbnail;
    DownloadManager downloadManager;
    /**
     * Created in onViewCreated, so putPositionEffect, getPositionEffect and clearPositionEffects
     * need view creation done first. exitEditLevel stores null under the current effect type, and
     * selectClipPosition empties the map when the clip changes.
     */
    private Map<Integer, EffectItem> mPositionTempEffects;
    // Main clip list
    List<EffectItem> clipList;
    /**
     * The clip being edited. Its getIndex is the position in RenderService's native clip list,
     * which the native lookups here use, not the position in clipList.
     */
    EffectItem mCurrentClip;
    /**
     * With 1 the clip_add button opens the add-clip screen. With 2 it acts as an OK button that
     * sends message 40983 to RenderService. setAddMode switches between them.
     */
    private int addMode = 1;
    /**
     * The last pivotX given to updateListDataAnimated, passed back to Navigator.returnToEffectMenu
     * by exitEditLevel.
     */
    private float animationPivot;
    /**
     * Shared by loadCaptionList, which stores groups with children, and loadCaptionItems, which
     * stores flat preset items. Whichever runs first while it is null decides the shape that the
     * other method then returns.
     */
    private List<EffectItem> captionList;
    private CaptionAdapter captionAdapter;
    /**
     * Attached to mainRecyclerView in onViewCreated. setGestureEnabled passes null to detach it.
     */
    private TouchHelper touchHelper;
    private boolean clipBarEnabled;

    public void setClipBarEnabled(boolean enabled) { this.clipBarEnabled = enabled; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutMode(LinearLayoutManager.HORIZONTAL);
        return inflater.inflate(R.layout.fragment_fragment_bar_bottom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        //The children of the view group are not clipped by the bounds of the parent view group
        ViewGroup viewParent=(ViewGroup)view;
        viewParent.setClipChildren(false);
        viewParent.setClipToPadding(false);
        Logger.info("fragment","onViewCreated, bottom fragment,fragment id="+hashCode());
        // showAllClips registers the clip_add listener and puts RenderService into show-all mode.
        // After that the main list is filled from loadClipList, which also stores the result in
        // clipList.
        showAllClips();
        setClipItems(loadClipList());
        // The callback works on mainAdapter and the helper on mainRecyclerView, both inherited
        // from BaseFragment, so both must already exist at this point.
        ItemTouchCallback callback = new ItemTouchCallback(mainAdapter);
        touchHelper = new TouchHelper(callback);
        touchHelper.attachToRecyclerView(mainRecyclerView);

        // BIND_AUTO_CREATE starts the service if it is not running. onDestroy unbinds through the
        // same mMallServiceConnection object.
        Intent serviceIntent = new Intent(activity, MallService.class);
        activity.bindService(serviceIntent, mMallServiceConnection, Context.BIND_AUTO_CREATE);
        mPositionTempEffects=new HashMap<>();
    }
    /**
     * Removing and then putting ends the same as a single put. The map keeps one entry per index,
     * the newest wins, and null values are stored as given.
     */
    public void putPositionEffect(int index, EffectItem effect)
    {
        if(mPositionTempEffects.containsKey(index))
            mPositionTempEffects.remove(index);
        mPositionTempEffects.put(index,effect);
    }
    public void clearPositionEffects()
    {
        mPositionTempEffects.clear();
    }
    public EffectItem getPositionEffect(int index)
    {
        return mPositionTempEffects.get(index);
    }

    /**
     * The index counts the RecyclerView's attached child views, not adapter positions. After a
     * scroll, child 0 is the first row on screen, not item 0.
     */
    public View getChildViewAt(int index)
    {
        return mainRecyclerView.getChildAt(index);
    }

    public void setCurrentClip(EffectItem clip) {
        this.mCurrentClip = clip;
    }

    /**
     * Takes a clipList position, unlike setCurrentClip. A null list or an out-of-range index
     * leaves mCurrentClip unchanged.
     */
    public void selectClipAt(int index)
    {
        if(clipList!=null&&index>=0&&index<clipList.size())
        {
            this.mCurrentClip =clipList.get(index);
        }
    }
    public EffectItem getCurrentClip() {
        return mCurrentClip;
    }
    /**
     * The type is stored before the layout check, so when recyclerLevel3 has no layout params yet
     * only effectType changes.
     */
    public void applyEffectType(int type){
        effectType = type;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)   recyclerLevel3.getLayoutParams();
        if(lp!=null){
            // The speed list is not aligned to the parent's left edge
            if(type== 262336)
            {
                // A value of 0 removes the ALIGN_PARENT_LEFT rule, and RelativeLayout.TRUE sets
                // it. The params are set again so the change is laid out.
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0 );
            }
            else
            {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }

            recyclerLevel3.setLayoutParams(lp);
        }
    }
    public int getEffectType(){
        return effectType;
    }
    // UI references
    protected RecyclerView recyclerLevel2;
    protected RecyclerView recyclerLevel3;
    protected RecyclerView recyclerLevel4;
    protected RecyclerView recyclerLevel6;
    protected RecyclerView recyclerLevel7;

    // Adapters for the level lists
    protected EffectAdapter adapterLevel2;
    protected EffectAdapter adapterLevel3;
    protected EffectAdapter adapterLevel4;
    protected EffectAdapter adapterLevel6;

    /**
     * Resolves every view the bar uses. The panels, recyclers and adapters found here are what
     * updateListData, the scroll methods and the click handlers later use without null checks.
     */
    @Override
    protected void initViews() {
        super.initViews();

        // Top-level "add/ok" button
        clipAddButton = (ImageView) findView(R.id.clip_add_button);
        clipAddText = (TextView) findView(R.id.clip_add_text);

        // All bottom bar levels share the same parent
        buttonsParent = (RelativeLayout) findView(R.id.buttons_parent);

        // References to each level view
        buttonsLevel1 = findView(R.id.buttons_level1);
        buttonsLevel2 = findView(R.id.buttons_level2);
        buttonsLevel3 = findView(R.id.buttons_level3);
        buttonsLevel4 = findView(R.id.buttons_level4);
        buttonsLevel5 = findView(R.id.buttons_level5);
        buttonsLevel6 = findView(R.id.buttons_level6);
        buttonsLevel7 = findView(R.id.buttons_level7);

        // Level 2
        recyclerLevel2 = (RecyclerView) findView(R.id.recyclerview_level2);
        // Levels 2, 3, 4 and 6 each get their own EffectAdapter and a horizontal
        // LinearLayoutManager. Item animators are removed so notifyDataSetChanged redraws rows
        // without change animations.
        adapterLevel2 = new EffectAdapter(activity);
        recyclerLevel2.setHasFixedSize(true);
        recyclerLevel2.setAdapter(adapterLevel2);
        LinearLayoutManager layoutLevel2 = new LinearLayoutManager(getActivity());
        layoutLevel2.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerLevel2.setItemAnimator(null);
        recyclerLevel2.setLayoutManager(layoutLevel2);

        // Level 3 (effect items)
        recyclerLevel3 = (RecyclerView) findView(R.id.recyclerview_level3);
        adapterLevel3 = new EffectAdapter(activity);
        recyclerLevel3.setItemAnimator(null);
        recyclerLevel3.setHasFixedSize(true);
        recyclerLevel3.setAdapter(adapterLevel3);
        LinearLayoutManager layoutLevel3 = new LinearLayoutManager(getActivity());
        layoutLevel3.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerLevel3.setLayoutManager(layoutLevel3);

        recyclerLevel4 = (RecyclerView) findView(R.id.recyclerview_level4);
        adapterLevel4 = new EffectAdapter(activity);
        recyclerLevel4.setItemAnimator(null);
        recyclerLevel4.setHasFixedSize(true);
        recyclerLevel4.setAdapter(adapterLevel4);
        LinearLayoutManager layoutLevel4 = new LinearLayoutManager(getActivity());
        layoutLevel4.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerLevel4.setLayoutManager(layoutLevel4);

        // Level 6
        recyclerLevel6 = (RecyclerView) findView(R.id.recyclerview_level6);
        adapterLevel6 = new EffectAdapter(activity);
        recyclerLevel6.setItemAnimator(null);
        recyclerLevel6.setHasFixedSize(true);
        recyclerLevel6.setAdapter(adapterLevel6);
        LinearLayoutManager layoutLevel6 = new LinearLayoutManager(getActivity());
        layoutLevel6.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerLevel6.setLayoutManager(layoutLevel6);


        // Level 7 (caption customizer)
        recyclerLevel7 = (RecyclerView) findView(R.id.recyclerview_level7);
        // Level 7 uses a CaptionAdapter instead, which refreshCaptionList, addTitleCaption and the
        // caption accessors fill and query.
        captionAdapter = new CaptionAdapter(activity);
        recyclerLevel7.setItemAnimator(null);
        recyclerLevel7.setHasFixedSize(true);
        recyclerLevel7.setAdapter(captionAdapter);
        LinearLayoutManager layoutLevel7 = new LinearLayoutManager(getActivity());
        layoutLevel7.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerLevel7.setLayoutManager(layoutLevel7);

        // Level 5 (volume controls)
        clipMuteButton = (ImageView) findView(R.id.clip_mute_btn);
        clipVolumeSeekBar = (SeekBar) findView(R.id.clip_volume_seekbar);
        // The maximum is set before any progress value, so a volume up to 200% fits the bar's
        // range.
        clipVolumeSeekBar.setMax(maxVolumeRate);
        clipVolumeValue = (TextView) findView(R.id.clip_volume_value);
        musicMuteButton = (ImageView) findView(R.id.music_mute_btn);
        musicVolumeSeekBar = (SeekBar) findView(R.id.music_volume_seekbar);
        musicVolumeSeekBar.setMax(maxVolumeRate);
        musicVolumeValue = (TextView) findView(R.id.music_volume_value);

        // Misc click targets
        titleAddLayout = findView(R.id.title_add_layout);
        titleAddLayout.setOnClickListener(this);
        // The none button and its label both go to onClick's none case, which removes the current
        // clip's effect for the current effectType.
        findView(R.id.bottom_left_none).setOnClickListener(this);
        bottomLeftNone = findView(R.id.bottom_left_none);
        noneLabel = (TextView) findView(R.id.txt);
        noneLabel.setOnClickListener(this);

        bottomRightMore = findView(R.id.bottom_right_more);
        // Both more buttons reach the same onClick case, which opens StoreMallActivity.
        findView(R.id.resource_more_button).setOnClickListener(this);
        bottomRightMore.setOnClickListener(this);
    }

    public void hideMoreButton(){
        bottomRightMore.setVisibility(View.GONE);
    }

    public void showMoreButton(){
        bottomRightMore.setVisibility(View.VISIBLE);
    }
    @Override
    protected void initHandler() {
        // Handler(Callback) binds to the calling thread's looper. The handler is created before
        // super.initHandler runs.
        msgHandler =new Handler(this);
        super.initHandler();
    }

    /**
     * Reload clip list and show it on level 1.
     */
    public void refreshClipList() {
        // loadClipList builds new items, so the rows the main list held before are replaced, not
        // updated.
        List<EffectItem> list = loadClipList();


        updateListData(list, 1);
    }

    /**
     * Refresh a specific adapter without switching levels.
     *
     * @param level which RecyclerView adapter to refresh
     */
    public void refreshAdapterLevel(int level) {
        // Only levels 1, 2, 3, 4 and 6 have an EffectAdapter to refresh. Levels 5 and 7 are
        // ignored, and the caption adapter is not refreshed here.
        switch (level) {
            case 1:
                if (mainAdapter != null) {
                    mainAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (adapterLevel2 != null) {
                    adapterLevel2.notifyDataSetChanged();
                }
                break;
            case 3:
                if (adapterLevel3 != null) {
                    adapterLevel3.notifyDataSetChanged();
                }
                break;
            case 4:
                if (adapterLevel4 != null) {
                    adapterLevel4.notifyDataSetChanged();
                }
                break;
            case 6:
                if (adapterLevel6 != null) {
                    adapterLevel6.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Mark a clip selected depending on current level.
     *
     * @param clipIndex   index of the clip
     * @param isTransClip whether to select the transition after the clip instead of the one before it
     */
    public void updateClipSelectStatus(int clipIndex, boolean isTransClip) {
        // The default 1 is the transition right after clip 0, and it is kept whenever clipIndex is
        // below 1.
        int transitionIndex = 1;
        if (listLevel == 1) {
            if (mainAdapter != null) {
                mainAdapter.setSelectedPosition(clipIndex);
            }
        } else if (listLevel == 4) {
            RenderService service = RenderService.getInstance();
            if (adapterLevel4 != null && service != null) {
                int clipCount = service.getClipCount();
                // In the clip-and-transition layout, clip i sits at 2i, the transition before it
                // at 2i-1 and the one after it at 2i+1. With 4 clips, clipIndex 2 gives 5 when
                // isTransClip is true and 3 when it is false. clipIndex 3, the last clip, gives 5
                // either way because no transition follows it.
                int candidateIndex = isTransClip ? clipIndex * 2 + 1 : clipIndex * 2 - 1;
                if (clipIndex >= 1) {
                    if (clipIndex == clipCount - 1) {
                        transitionIndex = clipIndex * 2 - 1;
                    } else {
                        transitionIndex = candidateIndex;
                    }
                }
                Logger.info("fragment",
                        "updateClipSlectStatus mCurrentLevel=" + listLevel + ",selectPos=" + clipIndex + ",isDoTransition=" + isTransClip + ",transClipIndex=" + transitionIndex);
                adapterLevel4.setSelectedPosition(transitionIndex);
                // Navigator.selectTransition runs only when the position changes, so repeating the
                // same selection does not select the transition again.
                if (selectedTransitionIndex != transitionIndex) {
                    selectedTransitionIndex = transitionIndex;
                    EffectItem item = adapterLevel4.getItem(transitionIndex);
                    Navigator.selectTransition(activity, item, false);
                }
            }
        }
    }

    /**
     * Scroll the main clip list to a specific index.
     */
    public void scrollListTo(int index) {
        if (mainRecyclerView != null) {
            mainRecyclerView.scrollToPosition(index);
        }
    }

    /**
     * Mark an item visually selected in the main clip list.
     */
    public void selectItemAt(int index) {
        mainAdapter.setFocusPosition(index);
    }

    /**
     * Switch the preview to show only one clip.
     */
    public void showSingleClip() {
        // bindClipPager runs first so the pager panel and thumbnail are set up before the render
        // mode changes. Both this method and showAllClips pass true to setClipMode.
        bindClipPager();
        RenderService service = RenderService.getInstance();
        if (service != null) {
            service.setShowMode(RenderMode.SHOW_ONE_CLIP);
        }
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setClipMode(true);
        }
    }

    /**
     * Switch the preview to show all clips.
     */
    public void showAllClips() {
        // The clip_add listener is set again on every call. onClick then acts according to
        // addMode.
        findView(R.id.clip_add).setOnClickListener(this);
        RenderService service = RenderService.getInstance();
        if (service != null) {
            service.setShowMode(RenderMode.SHOW_ALL_CLIP);
        }
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setClipMode(true);
        }
    }

    /**
     * Bind single-clip pager buttons and thumbnail for quick navigation.
     */
    private void bindClipPager() {
        // Without a current clip the first clip is taken, loading the list first when it is empty.
        // With no clips at all the method returns and the pager stays unbound.
        if (mCurrentClip == null) {
            if (clipList == null || clipList.size() <= 0) {
                // loadClipList assigns clipList itself, so its return value is not needed here.
                loadClipList();
            }
            if (clipList != null && clipList.size() > 0) {
                mCurrentClip = clipList.get(0);
            } else {
                return;
            }
        }

        View levelTwo = findView(R.id.buttons_level2);
        levelTwo.setVisibility(View.VISIBLE);
        ImageView pageUp = levelTwo.findViewById(R.id.main_page_up);
        ImageView pageDown = levelTwo.findViewById(R.id.main_page_down);
        pageUp.setOnClickListener(this);
        pageDown.setOnClickListener(this);

        // Clip counter label
        pageIndicator = levelTwo.findViewById(R.id.text_page_show);
        // Shown one-based: a clip with index 2 out of 5 clips reads as 3 of 5.
        pageIndicator.setText(activity.getResources().getString(R.string.main_clip_count_text, mCurrentClip.getIndex() + 1, clipList.size()));

        GestureDetector detector = new GestureDetector(activity, new ClipGestureListener(this));

        clipThumbnail = levelTwo.findViewById(R.id.button_clip);
        if (mCurrentClip.getImagePath() != null) {
            BitmapRequest request = new BitmapRequest();
            String path = mCurrentClip.getImagePath();
            // When the native clip exists, its media path replaces the stored path, both for this
            // request and on mCurrentClip.
            RenderService service = RenderService.getInstance();
            if (service != null) {
                NativeClip clip = service.getClip(mCurrentClip.getIndex());
                if (clip != null) {
                    path = clip.getMediaPath();
                    mCurrentClip.setImagePath(path);
                }
            }
            request.setPath(path);
            request.setCacheEnabled(true);
            request.setSize(DisplayUtils.getThumbnailSize(activity));
            if (mCurrentClip.getResourceType().equals("video")) {
                request.setMediaType(MediaType.Video);
            } else {
                request.setMediaType(MediaType.Image);
            }
            request.setListener(new ThumbnailLoadListener(this));
            WSApplication application = (WSApplication) activity.getApplication();
            // A cached bitmap comes back at once. Otherwise ThumbnailLoadListener receives the
            // result later, and only a warning is logged now.
            Bitmap cachedBitmap = application.loadBitmap(request, LoadPriority.Queue);
            if (cachedBitmap != null) {
                clipThumbnail.setImageBitmap(cachedBitmap);
            } else {
                Logger.warn("fragment", "getCacheBitmap fail 1");
            }
        }

        // The gesture detector built above only receives touches through this listener on the
        // thumbnail.
        clipThumbnail.setOnTouchListener(new ThumbnailTouchListener(this, detector));
    }

    @Override
    public void onDestroy() {
        // clipList is cleared first, then the download listener is removed, MallService unbound
        // and the effect lists released, with super.onDestroy last.
        if (clipList != null) {
            clipList.clear();
            clipList = null;
        }
        if (downloadManager != null) {
            downloadManager.removeListener(this);
        }
        if (activity != null) {
            activity.unbindService(mMallServiceConnection);
        }
        clearEffectLists();
        super.onDestroy();
    }

    /**
     * Release large effect lists to free memory.
     */
    public void clearEffectLists() {
        // speedList is not touched here, since loadSpeedList clears it on every call.
        if (filterList != null) {
            filterList.clear();
            filterList = null;
        }
        if (elementList != null) {
            elementList.clear();
            elementList = null;
        }
        if (overlayList != null) {
            overlayList.clear();
            overlayList = null;
        }
        if (captionList != null) {
            captionList.clear();
            captionList = null;
        }
    }

    public List<EffectItem> loadClipList() {
        // A new list on every call, so any reference to the previous clipList keeps the old items.
        clipList = new ArrayList<>();
        RenderService service = getRenderService();
        if (service != null) {
            ArrayList<NativeClip> clips = service.getClips();
            if (clips != null) {
                Logger.info("fragment", "getNativeClips size = " + clips.size());
                for (int i = 0; i < clips.size(); i++) {
                    // The key string and setIndex use the native position i, so skipping a clip
                    // without a media path shifts later items. With native clips 0 to 3 and clip 1
                    // skipped, the item at list position 1 has index 2.
                    String keyValue = "" + i;
                    NativeClip clip = clips.get(i);
                    if (clip.getMediaPath() != null) {
                        // Built with the same arguments that loadClipAndTransitionList uses for
                        // its clip items.
                        EffectItem clipItem = new EffectItem(1, R.mipmap.main_clip_img_default, -1, keyValue, 327681);
                        clipItem.setImagePath(clip.getMediaPath());
                        clipItem.setId(clip.getVideoClipId());
                        clipItem.setResourceType(clip.getResourceType());
                        // Thumbnail loads for each clip item report back to onBitmapLoad.
                        clipItem.setBitmapLoadListener(this);
                        clipItem.setIndex(i);
                        clipList.add(clipItem);
                    }
                }
            }
        }
        if (clipList.size() < 1) {
            Logger.debug("fragment", "getClips size == 0");
        } else {
            Logger.debug("fragment", "get native Clips size == " + clipList.size());
        }
        return clipList;
    }

    public List<EffectItem> loadClipAndTransitionList() {
        if (clipAndTransitionList == null) {
            clipAndTransitionList = new ArrayList<>();
        } else {
            clipAndTransitionList.clear();
        }

        RenderService service = getRenderService();
        if (service != null) {
            ArrayList<NativeClip> clips = service.getClips();
            if (clips != null) {
                int clipCount = clips.size();
                Logger.info("fragment", "getNativeClips size = " + clipCount);

                for (int i = 0; i < clipCount; i++) {
                    String keyValue = "" + i;
                    NativeClip clip = clips.get(i);
                    // A transition item sits before every clip except the first
                    if (clipCount > 1 && i > 0) {
                        // The transition takes the id, resource type and index of the clip after
                        // it, so selectClipAndTransition can find it by that clip's id. With 3
                        // clips the list is clip0, trans1, clip1, trans2, clip2.
                        EffectItem transItem = new EffectItem(4, R.drawable.main_btn_transition_add_selector, -1, keyValue, 262321);
                        transItem.setId(clip.getVideoClipId());
                        transItem.setResourceType(clip.getResourceType());
                        transItem.setBitmapLoadListener(null);
                        transItem.setIndex(i);
                        clipAndTransitionList.add(transItem);
                    }

                    // Unlike loadClipList, clips without a media path are kept, so clip i always
                    // sits at position 2i.
                    EffectItem clipItem = new EffectItem(1, R.mipmap.main_clip_img_default, -1, keyValue, 327681);
                    clipItem.setImagePath(clip.getMediaPath());
                    clipItem.setId(clip.getVideoClipId());
                    clipItem.setResourceType(clip.getResourceType());
                    clipItem.setBitmapLoadListener(this);
                    clipItem.setIndex(i);
                    clipItem.setMarked(false);
                    clipAndTransitionList.add(clipItem);
                }
            }
        }

        if (clipAndTransitionList.size() < 1) {
            Logger.debug("fragment", "mClipAndTransitionList size == 0");
        } else {
            Logger.debug("fragment", "mClipAndTransitionList Clips size == " + clipAndTransitionList.size());
        }

        return clipAndTransitionList;
    }

    public void selectClipAndTransition(EffectItem item) {
        if (item != null && clipAndTransitionList != null) {
            // Only odd positions are scanned, and those are the transition items. A match
            // therefore selects the transition in front of the clip with that id. The first clip
            // has no transition, so selectedTransitionIndex keeps its previous value for it.
            for (int i = 1; i < clipAndTransitionList.size(); i += 2) {
                if (item.getId() == clipAndTransitionList.get(i).getId()) {
                    selectedTransitionIndex = i;
                    break;
                }
            }
        }
        // mCurrentClip is set even when the item is null or no transition matched.
        setCurrentClip(item);
    }

    /**
     * Reads adapterLevel4 at selectedTransitionIndex, so the result assumes the level 4 adapter
     * holds the list that index was computed against.
     */
    public EffectItem getSelectedClip() {
        return adapterLevel4 != null ? adapterLevel4.getItem(selectedTransitionIndex) : null;
    }

    /**
     * Stays -1 until updateClipSelectStatus or selectClipAndTransition sets a transition position.
     */
    private int selectedTransitionIndex = -1;
    /**
     * The panel that is showing, written by updateListData and updateListDataAnimated.
     * onBitmapLoad, updateClipSelectStatus and isCaptionLevelActive branch on it.
     */
    private int listLevel = 1;
    /**
     * Set by markSnapshotPending and cleared by backupCurrentClip.
     */
    private boolean mSnapShotPending = false;

    public void markSnapshotPending() {
        mSnapShotPending = true;
    }

    /**
     * Build and return the filter list.
     */
    public List<EffectItem> loadFilterList() {
        // The none button is shown for filters, overlays, elements and captions, and hidden for
        // speeds.
        bottomLeftNone.setVisibility(View.VISIBLE);
        noneLabel.setText(R.string.none_filter);

        // Built once: a group of built-in filters comes first, then each downloaded filter group.
        // Later calls keep the list and only reset every top-level item's selected child to -1.
        if (filterList == null) {
            filterList = new ArrayList<>();

            String[] filterNames = getResources().getStringArray(R.array.video_filter_name);
            int[] iconIds = {
                    R.mipmap.filter_id1,
                    R.mipmap.filter_id2,
                    R.mipmap.filter_id3,
                    R.mipmap.filter_id4,
                    R.mipmap.filter_id5,
                    R.mipmap.filter_id6,
                    R.mipmap.filter_id7,
                    R.mipmap.filter_id8,
                    R.mipmap.filter_id9,
                    R.mipmap.filter_id10,
                    R.mipmap.filter_f11,
                    R.mipmap.filter_f12,
                    R.mipmap.filter_f13,
                    R.mipmap.filter_f14,
                    R.mipmap.filter_f15
            };

            EffectItem presetGroup = new EffectItem(2, R.mipmap.clip_filter_preset, R.string.group_inapp, null, 262178);
            ArrayList<EffectItem> filterEntries = new ArrayList<>();
            // iconIds and filterNames are indexed up to NativeInterface.FILTER_ARRAY.length, so
            // both must be at least that long, or an ArrayIndexOutOfBoundsException is thrown.
            // Each filter's id is its array position.
            for (int i = 0; i < NativeInterface.FILTER_ARRAY.length; i++) {
                EffectItem filterItem = new EffectItem(2, iconIds[i], -1, filterNames[i], 262177);
                filterItem.setEffectPath(NativeInterface.FILTER_ARRAY[i]);
                filterItem.setId(i);
                filterEntries.add(filterItem);
            }
            presetGroup.setChildren(filterEntries);
            filterList.add(presetGroup);

            List<EffectItem> downloadedFilters = loadDownloadedEffects("filter");
            if (downloadedFilters.size() > 0) {
                filterList.addAll(downloadedFilters);
            }
        } else {
            for (int i = 0; i < filterList.size(); i++) {
                filterList.get(i).setSelectedChild(-1);
            }
        }
        return filterList;
    }

    /**
     * Build and return the speed list, fastest to slowest in reverse order.
     */
    public List<EffectItem> loadSpeedList() {
        bottomLeftNone.setVisibility(View.GONE);
        // Cleared and refilled with new items on every call, so selection state from an earlier
        // call is never carried over.
        if (speedList == null) {
            speedList = new ArrayList<>();
        }
        if (speedList != null) {
            speedList.clear();

            int[] speedLabels = {
                    R.string.main_btn_speed_type_fastest,
                    R.string.main_btn_speed_type_faster,
                    R.string.main_btn_speed_type_fast,
                    R.string.main_btn_speed_type_normal,
                    R.string.main_btn_speed_type_slow,
                    R.string.main_btn_speed_type_slower,
                    R.string.main_btn_speed_type_slowest
            };

            String[] centerValues = getResources().getStringArray(R.array.speed_mark_center_text);

            int[] iconIds = {
                    R.drawable.main_speed_mark_fastest,
                    R.drawable.main_speed_mark_faster,
                    R.drawable.main_speed_mark_fast,
                    R.drawable.main_speed_mark_normal,
                    R.drawable.main_speed_mark_slow,
                    R.drawable.main_speed_mark_slower,
                    R.drawable.main_speed_mark_slowest
            };

            // Items are added from slowest to fastest. i 0 gives reverseIndex 6, the slowest label
            // and icon, and i 6 gives 0, the fastest. The id is reverseIndex, so id 0 means
            // fastest and id 6 slowest, regardless of list position.
            for (int i = 0; i < 7 && i < iconIds.length && i < speedLabels.length; i++) {
                int reverseIndex = 7 - i - 1;
                EffectItem speedItem = new EffectItem(3, iconIds[reverseIndex], speedLabels[reverseIndex], "", 262341);
                speedItem.setId(reverseIndex);
                speedList.add(speedItem);
            }
        }
        return speedList;
    }

    /**
     * Build and return the overlay list.
     */
    public List<EffectItem> loadOverlayList() {
        bottomLeftNone.setVisibility(View.VISIBLE);
        noneLabel.setText(R.string.none_effect);

        // Same build-once shape as loadFilterList: built-in overlays in one group, then downloaded
        // overlay groups. Later calls only reset selected children.
        if (overlayList == null) {
            overlayList = new ArrayList<>();

            String[] overlayNames = getResources().getStringArray(R.array.video_overlay_name);
            int[] iconIds = {
                    R.mipmap.overlay_xmas1,
                    R.mipmap.overlay_xmas2,
                    R.mipmap.overlay_xmas3,
                    R.mipmap.overlay_id1,
                    R.mipmap.overlay_id2,
                    R.mipmap.overlay_id3,
                    R.mipmap.overlay_id4,
                    R.mipmap.overlay_id5,
                    R.mipmap.overlay_id6,
                    R.mipmap.overlay_id7,
                    R.mipmap.overlay_id8,
                    R.mipmap.overlay_id9
            };

            EffectItem presetGroup = new EffectItem(2, R.mipmap.clip_overlay_preset, R.string.group_inapp, null, 262194);
            ArrayList<EffectItem> overlayEntries = new ArrayList<>();
            // iconIds and overlayNames must be at least as long as NativeInterface.OVERLAY_ARRAY.
            for (int i = 0; i < NativeInterface.OVERLAY_ARRAY.length; i++) {
                EffectItem overlayItem = new EffectItem(2, iconIds[i], -1, overlayNames[i], 262193);
                overlayItem.setEffectPath(NativeInterface.OVERLAY_ARRAY[i]);
                overlayItem.setId(i);
                overlayEntries.add(overlayItem);
            }
            presetGroup.setChildren(overlayEntries);
            overlayList.add(presetGroup);

            List<EffectItem> downloadedOverlays = loadDownloadedEffects("overlay");
            if (downloadedOverlays.size() > 0) {
                overlayList.addAll(downloadedOverlays);
            }
        } else {
            for (int i = 0; i < overlayList.size(); i++) {
                overlayList.get(i).setSelectedChild(-1);
            }
        }
        return overlayList;
    }

    /**
     * Load already-downloaded effects from local library.
     */
    private List<EffectItem> loadDownloadedEffects(String tag) {
        List<EffectItem> downloadedItems = new ArrayList<>();
        int groupActionType;
        int itemActionType;
        String fileExtension;
        // The tag picks the group and item codes, which equal those of the built-in group and
        // items of the same list, and the media file extension. Any tag other than the four
        // handled ones returns an empty list.
        if ("filter".equals(tag)) {
            groupActionType = 262178;
            itemActionType = 262177;
            fileExtension = ".png.fog";
        } else if ("overlay".equals(tag)) {
            groupActionType = 262194;
            itemActionType = 262193;
            fileExtension = ".flv";
        } else if ("element".equals(tag)) {
            groupActionType = 262210;
            itemActionType = 262209;
            fileExtension = ".flv";
        } else if (!"caption".equals(tag)) {
            return downloadedItems;
        } else {
            groupActionType = 262228;
            itemActionType = 262225;
            fileExtension = ".flv";
        }

        // Each group that the state store reports as downloaded for this tag can become one list
        // group. Its local folder comes from the first file's category and the group name.
        ArrayList<EffectGroup> allGroups = EffectRepository.getInstance().getGroups(tag, true);
        for (int groupIndex = 0; groupIndex < allGroups.size(); groupIndex++) {
            EffectGroup group = allGroups.get(groupIndex);
            if (EffectStateStore.getInstance().isDownloaded(group.getId(), tag)) {
                EffectFile parentMeta = group.getFiles().get(0);
                String localRoot = EffectPathResolver.getLocalDir(parentMeta.getCategory(), group.getName());
                File rootFile = new File(localRoot);
                // A missing or empty folder removes the group from the state store, so later loads
                // stop treating it as downloaded.
                if (!rootFile.exists() || rootFile.list().length <= 0) {
                    EffectStateStore.getInstance().remove(group.getId(), tag);
                } else {
                    EffectItem groupEntry = new EffectItem(2, -1, -1, parentMeta.getTitle(), groupActionType);
                    groupEntry.setImagePath(EffectPathResolver.getThumbnailPath(parentMeta.getPath(), parentMeta.getCategory()));
                    groupEntry.setGroupState(EffectStateStore.getInstance().getState(group.getId(), group.getName()));
                    groupEntry.setGroupId(group.getId());
                    ArrayList<EffectItem> childEntries = null;
                    try {
                        ArrayList<EffectItemInfo> jsonInfos = EffectRepository.getInstance()
                                .getItems(String.valueOf(parentMeta.getId()), parentMeta.getPath(), false);
                        childEntries = new ArrayList<>();
                        int validCount = 0;
                        // A child is added only when its media file exists. Ids count the added
                        // children, while the index keeps the JSON position. For example, three
                        // entries with the second file missing give ids 0 and 1 with indexes 0 and
                        // 2.
                        for (int j = 0; j < jsonInfos.size(); j++) {
                            EffectItemInfo info = jsonInfos.get(j);
                            // The media file and the thumbnail share the entry's file name up to
                            // its last dot. The media file adds fileExtension and the thumbnail
                            // adds .jpg.
                            String baseName = info.getFileName().substring(0, info.getFileName().lastIndexOf("."));
                            String mediaPath = localRoot + File.separator + baseName + fileExtension;
                            if (new File(mediaPath).exists()) {
                                EffectItem childEntry = new EffectItem(2, -1, -1, info.getTitle(), itemActionType);
                                childEntry.setImagePath(localRoot + File.separator + baseName + ".jpg");
                                childEntry.setEffectPath(mediaPath);
                                childEntry.setResourceType("image");
                                childEntry.setBitmapLoadListener(this);
                                childEntry.setIndex(j);
                                childEntry.setId(validCount);
                                validCount++;
                                childEntries.add(childEntry);
                            }
                        }
                    } catch (IOException | JSONException e) {
                        // If reading or parsing the item list fails, childEntries stays null, so
                        // the group is removed from the state store below.
                        e.printStackTrace();
                    }
                    groupEntry.setBitmapLoadListener(this);
                    groupEntry.setIndex(groupIndex);
                    groupEntry.setResourceType("image");
                    // A group with no usable child is removed from the state store instead of
                    // being listed.
                    if (childEntries != null && childEntries.size() > 0) {
                        groupEntry.setChildren(childEntries);
                        downloadedItems.add(groupEntry);
                    } else {
                        EffectStateStore.getInstance().remove(group.getId(), tag);
                    }
                }
            }
        }
        return downloadedItems;
    }

    /**
     * Build and return the element list.
     */
    public List<EffectItem> loadElementList() {
        bottomLeftNone.setVisibility(View.VISIBLE);
        noneLabel.setText(R.string.none_image);

        // Same build-once shape as the filter list: built-in elements in one group, then
        // downloaded element groups.
        if (elementList == null) {
            elementList = new ArrayList<>();

            String[] elementNames = getResources().getStringArray(R.array.video_element_name);
            int[] iconIds = {
                    R.mipmap.element_xmas1,
                    R.mipmap.element_xmas2,
                    R.mipmap.element_xmas3,
                    R.mipmap.element_id1,
                    R.mipmap.element_id2,
                    R.mipmap.element_id3,
                    R.mipmap.element_id4,
                    R.mipmap.element_id5
            };

            EffectItem presetGroup = new EffectItem(2, R.mipmap.clip_element_preset, R.string.group_inapp, null, 262210);
            ArrayList<EffectItem> elementEntries = new ArrayList<>();
            // iconIds and elementNames must be at least as long as NativeInterface.ELEMENT_ARRAY.
            for (int i = 0; i < NativeInterface.ELEMENT_ARRAY.length; i++) {
                EffectItem elementItem = new EffectItem(2, iconIds[i], -1, elementNames[i], 262209);
                elementItem.setEffectPath(NativeInterface.ELEMENT_ARRAY[i]);
                elementItem.setId(i);
                elementEntries.add(elementItem);
            }
            presetGroup.setChildren(elementEntries);
            elementList.add(presetGroup);

            List<EffectItem> downloadedElements = loadDownloadedEffects("element");
            if (downloadedElements.size() > 0) {
                elementList.addAll(downloadedElements);
            }
        } else {
            for (int i = 0; i < elementList.size(); i++) {
                elementList.get(i).setSelectedChild(-1);
            }
        }
        return elementList;
    }

    /**
     * Build and return the caption list, grouped with downloaded captions.
     */
    public List<EffectItem> loadCaptionList() {
        bottomLeftNone.setVisibility(View.VISIBLE);
        noneLabel.setText(R.string.none_text);

        // Unlike the filter, overlay and element loaders, a cached list is returned as is, without
        // resetting selected children.
        if (captionList == null) {
            captionList = new ArrayList<>();

            EffectItem presetGroup = new EffectItem(2, -1, R.string.group_inapp, null, 262228);
            ArrayList<EffectItem> presetCaptions = new ArrayList<>();
            int[] iconIds = {
                    R.mipmap.title_id14,
                    R.mipmap.title_id15,
                    R.mipmap.title_id10,
                    R.mipmap.title_id11,
                    R.mipmap.title_id12,
                    R.mipmap.title_id1,
                    R.mipmap.title_id2,
                    R.mipmap.title_id3,
                    R.mipmap.title_id4,
                    R.mipmap.title_id5,
                    R.mipmap.title_id6,
                    R.mipmap.title_id7,
                    R.mipmap.title_id8,
                    R.mipmap.title_id9,
                    R.mipmap.title_id16,
                    R.mipmap.title_id17
            };
            String[] captionNames = getResources().getStringArray(R.array.video_title_name);
            // iconIds and captionNames must be at least as long as NativeInterface.CAPTION_ARRAY.
            // The preset group itself is built with no icon (-1).
            for (int i = 0; i < NativeInterface.CAPTION_ARRAY.length; i++) {
                EffectItem captionItem = new EffectItem(2, iconIds[i], -1, captionNames[i], 262225);
                captionItem.setEffectPath(NativeInterface.CAPTION_ARRAY[i]);
                captionItem.setId(i);
                presetCaptions.add(captionItem);
            }
            presetGroup.setChildren(presetCaptions);
            captionList.add(presetGroup);

            List<EffectItem> downloadedCaptions = loadDownloadedEffects("caption");
            if (downloadedCaptions.size() > 0) {
                captionList.addAll(downloadedCaptions);
            }
        }
        return captionList;
    }

    /**
     * Build and return flat preset caption items.
     */
    public List<EffectItem> loadCaptionItems() {
        bottomLeftNone.setVisibility(View.VISIBLE);
        noneLabel.setText(R.string.none_text);

        // Holds only preset captions, with no group and no downloaded captions. If loadCaptionList
        // filled captionList first, its grouped list is returned instead.
        if (captionList == null) {
            captionList = new ArrayList<>();

            int[] iconIds = {
                    R.mipmap.title_id14,
                    R.mipmap.title_id15,
                    R.mipmap.title_id10,
                    R.mipmap.title_id11,
                    R.mipmap.title_id12,
                    R.mipmap.title_id1,
                    R.mipmap.title_id2,
                    R.mipmap.title_id3,
                    R.mipmap.title_id4,
                    R.mipmap.title_id5,
                    R.mipmap.title_id6,
                    R.mipmap.title_id7,
                    R.mipmap.title_id8,
                    R.mipmap.title_id9,
                    R.mipmap.title_id16,
                    R.mipmap.title_id17
            };
            String[] captionNames = getResources().getStringArray(R.array.video_title_name);
            for (int i = 0; i < NativeInterface.CAPTION_ARRAY.length; i++) {
                EffectItem captionItem = new EffectItem(2, iconIds[i], -1, captionNames[i], 262225);
                captionItem.setEffectPath(NativeInterface.CAPTION_ARRAY[i]);
                captionItem.setId(i);
                captionList.add(captionItem);
            }
        }
        return captionList;
    }

    /**
     * Collect the subtitle captions of the current clip into the caption adapter.
     */
    public void refreshCaptionList() {
        // The adapter ends with an empty list unless the activity is MainActivity and the current
        // clip's native clip has a subtitle clip.
        ArrayList<CaptionInfo> captions = new ArrayList<>();
        if (this.activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) this.activity;
            RenderService service = RenderService.getInstance();
            if (service != null && getCurrentClip() != null) {
                NativeClip clip = service.getClip(getCurrentClip().getIndex());
                if (clip != null) {
                    InterfaceClip subtitleClip = clip.getAttachSubTitleClip();
                    if (subtitleClip != null) {
                        int videoClipId = subtitleClip.getVideoClipId();
                        // Captions are read by key: each position below the count gives a key, and
                        // color, size, font, text and region are read for that key.
                        int captionCount = NativeInterface.getCaptionCount(videoClipId);
                        FragmentBarLeft leftFragment = Navigator.getLeftFragment(this.activity);
                        for (int i = 0; i < captionCount; i++) {
                            int captionKey = NativeInterface.getKeyOfCaptionPosition(videoClipId, i);
                            CaptionInfo info = new CaptionInfo(captionKey);
                            info.setColor(NativeInterface.getCaptionColor(videoClipId, captionKey));
                            info.setFontSize(NativeInterface.getCaptionFontSize(videoClipId, captionKey));
                            info.setFontName(NativeInterface.getCaptionFontName(videoClipId, captionKey));
                            info.setText(NativeInterface.getCaptionText(videoClipId, captionKey));
                            info.setTextRegion(NativeInterface.getCaptionTextRegion(videoClipId, captionKey));
                            captions.add(info);
                            if (leftFragment != null) {
                                // Each key is also registered with the left fragment, when one
                                // exists.
                                leftFragment.addCaptionKey(videoClipId, captionKey);
                            }
                        }
                    }
                    // Called whenever the native clip exists, with an empty list when that clip
                    // has no subtitle clip.
                    mainActivity.showCaptions(clip, captions);
                }
            }
        }
        captionAdapter.setCaptions(captions);
    }

    /**
     * Download progress, completion and failure are accepted here and ignored. Only
     * handleEffectSelection acts on store events.
     */
    @Override
    public void onDownloadProgress(String id, int groupPos, long filePos, int progress, int total) {
    }

    @Override
    public void onDownloadComplete(String id, int groupPos, long filePos, int completed, int total) {
    }

    @Override
    public void onDownloadFailed(String groupId) {
    }

    /**
     * Acts only on ids that start with 1, and only while panel 3 shows and panel 6 does not. A
     * filter, overlay, element or caption prefix reloads that list. collection or featured reload
     * the list for the current effectType and do nothing for other types. For example, 1overlay_x
     * becomes overlay_x and posts 262192.
     */
    @Override
    public void handleEffectSelection(String groupId) {
        if (groupId.startsWith("1")) {
            groupId = groupId.substring(1);
            if (groupId != null && buttonsLevel3.getVisibility() == View.VISIBLE && buttonsLevel6.getVisibility() != View.VISIBLE) {
                if (groupId.startsWith("filter")) {
                    postLevelSwitch(262176);
                } else if (groupId.startsWith("overlay")) {
                    postLevelSwitch(262192);
                } else if (groupId.startsWith("element")) {
                    postLevelSwitch(262208);
                } else if (groupId.startsWith("caption")) {
                    postLevelSwitch(262224);
                } else if (groupId.startsWith("collection") || groupId.startsWith("featured")) {
                    switch (effectType) {
                        case 262176:
                            postLevelSwitch(262176);
                            return;
                        case 262192:
                            postLevelSwitch(262192);
                            return;
                        case 262208:
                            postLevelSwitch(262208);
                            return;
                        case 262224:
                            postLevelSwitch(262224);
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    private void postLevelSwitch(int level) {
        // Posting 36871 makes handleMessage call reloadLevelData with pivot -1, the non-animated
        // reload, on msgHandler's looper instead of inside the caller.
        Message message = msgHandler.obtainMessage(36871);
        message.arg1 = level;
        msgHandler.sendMessage(message);
    }

    /**
     * Initialize volume controls for clip and music with current values.
     *
     * @param clipAudio   current video clip
     * @param musicClip   current music clip
     * @param clipVolume  current video volume in percent
     * @param musicVolume current music volume in percent
     */
    public void updateVolumeControls(NativeClip clipAudio, NativeClip musicClip, int clipVolume, int musicVolume) {
        // False while the controls are being set. It becomes true at the end, after the shared
        // seek bar listener is attached.
        mVolumeHaveSet = false;
        // The mute icon shows off for a missing clip or a volume of 0 or less. The mute click
        // listener is attached only when the clip exists.
        if (clipVolume <= 0 || clipAudio == null) {
            clipMuteButton.setImageResource(R.drawable.main_btn_sound_off_selector);
        } else {
            clipMuteButton.setImageResource(R.drawable.main_btn_sound_on_selector);
        }
        if (clipAudio == null) {
            clipVolumeValue.setText(R.string.music_none);
            clipVolumeSeekBar.setEnabled(false);
            clipVolumeSeekBar.setProgress(0);
        } else {
            clipVolumeSeekBar.setEnabled(true);
            clipMuteButton.setOnClickListener(new MuteButtonListener(this, clipAudio));
            // With a maximum of 200, progress equals the percent: a volume of 150 gives 150 * 200
            // / 200 = 150.
            int progress = clipVolume * maxVolumeRate / 200;
            clipVolumeSeekBar.setProgress(progress);
            clipVolumeValue.setText(clipVolume + "%");
        }

        if (musicVolume <= 0 || musicClip == null) {
            musicMuteButton.setImageResource(R.drawable.main_btn_music_off_selector);
        } else {
            musicMuteButton.setImageResource(R.drawable.main_btn_music_on_selector);
        }
        if (musicClip == null) {
            musicVolumeValue.setText(R.string.music_none);
            musicVolumeSeekBar.setEnabled(false);
            musicVolumeSeekBar.setProgress(0);
        } else {
            musicVolumeSeekBar.setEnabled(true);
            musicMuteButton.setOnClickListener(new MusicMuteButtonListener(this, musicClip));
            int progress = musicVolume * maxVolumeRate / 200;
            musicVolumeSeekBar.setProgress(progress);
            musicVolumeValue.setText(musicVolume + "%");
        }

        // Level 5 has no adapter, so the null list is never used. The call only brings up the
        // volume panel.
        updateListData(null, 5);
        // One listener instance serves both seek bars and is given both clips and the starting
        // music volume.
        VolumeSeekBarListener listener = new VolumeSeekBarListener(this, clipAudio, musicClip, musicVolume);
        clipVolumeSeekBar.setOnSeekBarChangeListener(listener);
        musicVolumeSeekBar.setOnSeekBarChangeListener(listener);
        mVolumeHaveSet = true;
    }

    /**
     * Highlight the currently applied effect in the appropriate list.
     *
     * @param effectId stored effect identifier (path) or null to derive from current clip
     * @param level    media mode to check (filter/overlay/element/caption)
     * @return true when a matching effect is found
     */
    public boolean updateEffectSelection(String effectId, int level) {
        boolean found = false;
        int targetIndex = 0;
        // With no id given, the applied id is read from the current native clip. For 262176 that
        // is the clip's own effect id. For the other three types it is the id of the attached
        // overlay, element or caption clip, or empty when that attachment is missing. An unknown
        // level returns false without touching the none label, and an out-of-range clip index
        // leaves effectId null.
        if (effectId == null && RenderService.getInstance() != null && mCurrentClip != null) {
            ArrayList<NativeClip> clips = RenderService.getInstance().getClips();
            int clipIndex = mCurrentClip.getIndex();
            if (clips != null && clips.size() > clipIndex && clipIndex >= 0) {
                switch (level) {
                    case 262176:
                        effectId = clips.get(clipIndex).getEffectId();
                        break;
                    case 262192:
                        if (clips.get(clipIndex).getAttachOverlayClip() != null) {
                            effectId = clips.get(clipIndex).getAttachOverlayClip().getEffectId();
                            break;
                        }
                        effectId = "";
                        break;
                    case 262208:
                        if (clips.get(clipIndex).getAttachSubClip() != null) {
                            effectId = clips.get(clipIndex).getAttachSubClip().getEffectId();
                            break;
                        }
                        effectId = "";
                        break;
                    case 262224:
                        if (clips.get(clipIndex).getAttachCaptionClip() != null) {
                            effectId = clips.get(clipIndex).getAttachCaptionClip().getEffectId();
                            break;
                        }
                        effectId = "";
                        break;
                    default:
                        return found;
                }
            }
        }
        if (effectId != null) {
            List<EffectItem> targetList;
            switch (level) {
                case 262176:
                    targetList = filterList;
                    if (!"".equals(effectId)) {
                        // A filter id matching the tail of an entry maps to the next entry
                        String[] filterFiles = {"f10.png.fog", "f11.png.fog", "f12.png.fog", "f13.png.fog",
                                "f14.png.fog", "f15.png.fog"};
                        // For example, effectId 1.png.fog matches the tail of f11.png.fog at k 1
                        // without equalling it, so it becomes f12.png.fog. An exact match such as
                        // f12.png.fog stays unchanged. A tail match at k 4 or 5 also stays,
                        // because only k below 4 moves on.
                        int k = 0;
                        while (k < filterFiles.length) {
                            if (!filterFiles[k].endsWith(effectId)) {
                                k++;
                            } else if (!filterFiles[k].equals(effectId) && k < filterFiles.length - 2) {
                                effectId = filterFiles[k + 1];
                                break;
                            } else {
                                break;
                            }
                        }
                        break;
                    }
                    break;
                case 262192:
                    targetList = overlayList;
                    break;
                case 262208:
                    targetList = elementList;
                    break;
                case 262224:
                    targetList = captionList;
                    break;
                default:
                    return found;
            }

            // Every entry is visited, so only the entries whose resolved path equals effectId end
            // selected and all others are cleared. An empty id or an http path never matches.
            // targetIndex is the top-level position of the last group with a matching child.
            if (targetList != null) {
                for (int i = 0; i < targetList.size(); i++) {
                    EffectItem item = targetList.get(i);
                    if (item.hasChildren()) {
                        List<EffectItem> children = item.getChildren();
                        for (int j = 0; j < children.size(); j++) {
                            EffectItem child = children.get(j);
                            String childPath = Navigator.resolveEffectPath(level, child.getEffectPath());
                            if (childPath == null || childPath.startsWith("http") || !childPath.equals(effectId) || "".equals(effectId)) {
                                child.setSelected(false);
                            } else {
                                child.setSelected(true);
                                targetIndex = i;
                                found = true;
                            }
                        }
                    } else {
                        String itemPath = Navigator.resolveEffectPath(level, item.getEffectPath());
                        if (itemPath == null || itemPath.startsWith("http") || !itemPath.equals(effectId) || "".equals(effectId)) {
                            item.setSelected(false);
                        } else {
                            item.setSelected(true);
                            found = true;
                        }
                    }
                }
                // Scrolls to 0 when nothing matched or only a flat item matched.
                scrollLayoutToPosition(targetIndex, targetList.size() - 1, 3);
            }
        }

        // No match selects the none label and tells the left fragment to clear its selection.
        if (found) {
            noneLabel.setSelected(false);
        } else {
            Navigator.getLeftFragment(activity).clearEffectSelection();
            noneLabel.setSelected(true);
        }
        return found;
    }

    /**
     * Resolve the display name for the applied effect path.
     *
     * @param effectId stored effect path
     * @param level    media mode to look in (filter/overlay/element/caption)
     * @return effect name, or "none" when not found
     */
    public String findEffectNameByPath(String effectId, int level) {
        // Only children of groups are searched, so a flat list such as the one loadCaptionItems
        // builds never yields a name. Unknown levels, a null id or no match all give none.
        if (effectId != null) {
            List<EffectItem> targetList;
            switch (level) {
                case 262176:
                    targetList = filterList;
                    break;
                case 262192:
                    targetList = overlayList;
                    break;
                case 262208:
                    targetList = elementList;
                    break;
                case 262224:
                    targetList = captionList;
                    break;
                default:
                    return "none";
            }
            if (targetList != null) {
                for (int i = 0; i < targetList.size(); i++) {
                    EffectItem item = targetList.get(i);
                    if (item.hasChildren()) {
                        List<EffectItem> children = item.getChildren();
                        for (int j = 0; j < children.size(); j++) {
                            EffectItem child = children.get(j);
                            String childPath = Navigator.resolveEffectPath(level, child.getEffectPath());
                            if (childPath != null && !childPath.startsWith("http") && childPath.equals(effectId) && !"".equals(effectId)) {
                                return child.getName();
                            }
                        }
                    }
                }
            }
        }
        return "none";
    }

    /**
     * Highlight the selected caption in the caption list.
     *
     * @param clipIndex     current clip index
     * @param captionIndex  caption index, or special flags (-1 none, -2 derive from the clip)
     * @param scrollToSelected whether to scroll to the selected item
     */
    public void updateCaptionSelection(int clipIndex, int captionIndex, boolean scrollToSelected) {
        int selectedPos = 0;
        // -2 derives the index from the caption clip attached to clipIndex: a position in
        // NativeInterface.CAPTION_ARRAY, or -1 when no caption clip or no match exists. When
        // captionList holds groups, the preset captions are its first group's children, and the
        // list position becomes that group's.
        if (captionIndex == -2) {
            if (RenderService.getInstance() != null) {
                ArrayList<NativeClip> clips = RenderService.getInstance().getClips();
                if (clips != null && clips.size() > clipIndex && clipIndex >= 0
                        && clips.get(clipIndex).getAttachCaptionClip() != null) {
                    String captionEffectId = clips.get(clipIndex).getAttachCaptionClip().getEffectId();
                    int foundIndex = -1;
                    if (captionEffectId != null) {
                        for (int v = 0; v < NativeInterface.CAPTION_ARRAY.length; v++) {
                            if (NativeInterface.CAPTION_ARRAY[v].equals(captionEffectId)) {
                                foundIndex = v;
                                break;
                            }
                        }
                    }
                    captionIndex = foundIndex;
                } else {
                    captionIndex = -1;
                }
            }

            // Selection flags are only rewritten for an index inside the preset captions. An
            // out-of-range index leaves the old flags in place.
            List<EffectItem> presets = !captionList.isEmpty() && captionList.get(0).hasChildren()
                    ? captionList.get(0).getChildren() : captionList;
            if (captionIndex > -1 && captionIndex < presets.size()) {
                for (int k = 0; k < captionList.size(); k++) {
                    captionList.get(k).setSelected(false);
                    captionList.get(k).setSelectedChild(-1);
                }
                presets.get(captionIndex).setSelected(true);
                // For example, with grouped captions and index 4, child 4 of the preset group is
                // selected and the adapter is given position 0, the group's.
                if (presets != captionList) {
                    captionIndex = 0;
                }
            }
        }

        // Any index other than -2 goes straight to adapterLevel3. Only -1 selects the none label.
        if (captionIndex == -1) {
            noneLabel.setSelected(true);
        } else {
            noneLabel.setSelected(false);
        }
        adapterLevel3.setSelectedPosition(captionIndex);

        // Scrolls level 3 to the chosen position, or to 0 when the index is -1.
        if (scrollToSelected) {
            if (captionIndex != -1) {
                selectedPos = captionIndex;
            }
            scrollLayoutToPosition(selectedPos, captionList.size() - 1, 3);
        }
    }

    /**
     * Scroll the level view to keep the selected item visible.
     *
     * @param position    selected item index
     * @param maxIndex    last index in list
     * @param targetLevel which RecyclerView to scroll (3 or 6)
     */
    public void scrollLayoutToPosition(int position, int maxIndex, int targetLevel) {
        // visibleCount is one less than the number of visible rows. Take 20 items (maxIndex 19)
        // with rows 0 to 4 visible, so visibleCount is 4. Position 17 exceeds 15, so the list
        // stacks from the end and scrolls to 17. Position 2 is below 4, so it scrolls to 0.
        // Position 10 scrolls to 8, leaving it near the middle. Target levels other than 3 and 6
        // do nothing.
        if (targetLevel == 3) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerLevel3.getLayoutManager();
            int visibleCount = lm.findLastVisibleItemPosition() - lm.findFirstVisibleItemPosition();
            if (position > maxIndex - visibleCount) {
                lm.setStackFromEnd(true);
                recyclerLevel3.setLayoutManager(lm);
                lm.scrollToPositionWithOffset(position, 0);
            } else if (position < visibleCount) {
                lm.setStackFromEnd(false);
                recyclerLevel3.setLayoutManager(lm);
                lm.scrollToPositionWithOffset(0, 0);
            } else {
                lm.setStackFromEnd(false);
                recyclerLevel3.setLayoutManager(lm);
                lm.scrollToPositionWithOffset(position - visibleCount / 2, 0);
            }
        } else if (targetLevel == 6) {
            // The same three cases are applied to the level 6 list.
            LinearLayoutManager lm = (LinearLayoutManager) recyclerLevel6.getLayoutManager();
            int visibleCount = lm.findLastVisibleItemPosition() - lm.findFirstVisibleItemPosition();
            if (position > maxIndex - visibleCount) {
                lm.setStackFromEnd(true);
                recyclerLevel6.setLayoutManager(lm);
                lm.scrollToPositionWithOffset(position, 0);
            } else if (position < visibleCount) {
                lm.setStackFromEnd(false);
                recyclerLevel6.setLayoutManager(lm);
                lm.scrollToPositionWithOffset(0, 0);
            } else {
                lm.setStackFromEnd(false);
                recyclerLevel6.setLayoutManager(lm);
                lm.scrollToPositionWithOffset(position - visibleCount / 2, 0);
            }
        }
    }

    /**
     * Remove the current clip and select an adjacent clip.
     */
    public void deleteCurrentClip() {
        // Needs at least two clips and a valid index, otherwise nothing changes. Only clipList and
        // the items' indexes change here, and the views refresh through Navigator.
        int clipIndex = mCurrentClip.getIndex();
        if (clipIndex >= 0 && clipList != null && clipList.size() > 1 && clipIndex < clipList.size()) {
            clipList.remove(clipIndex);
            // Removing the last item steps back one: with 3 clips, deleting index 2 leaves 2 items
            // and selects index 1. Deleting index 0 selects the new item 0.
            if (clipIndex == clipList.size()) {
                clipIndex--;
            }

            // Renumbering makes getIndex equal the list position again after the removal.
            for (int i = 0; i < clipList.size(); i++) {
                clipList.get(i).setIndex(i);
            }

            mCurrentClip = clipList.get(clipIndex);
            setCurrentClip(mCurrentClip);
            Navigator.refreshClipViews(activity);
        }
    }

    /**
     * Move to the next clip in the sequence.
     */
    public void selectNextClip() {
        // The index is read before loadClipList replaces clipList with new items. At the last clip
        // the old current item stays, yet the views still refresh.
        int currentIndex = mCurrentClip.getIndex();
        loadClipList();
        if (clipList != null && currentIndex + 1 < clipList.size()) {
            mCurrentClip = clipList.get(currentIndex + 1);
            setCurrentClip(mCurrentClip);
        }
        Navigator.refreshClipViews(activity);
    }

    public boolean isNoneSelected() {
        return noneLabel.isSelected();
    }

    public void setGestureEnabled(boolean enabled){
        if(enabled)
            touchHelper.attachToRecyclerView(mainRecyclerView);
        else
            touchHelper.attachToRecyclerView(null);
    }
    /**
     * Build the clip edit menu. Image clips get duration instead of trim, speed and volume.
     */
    public List<EffectItem> buildBottomMenuItems() {
        // Image clips get 9 entries, starting with duration and without speed or volume. All other
        // clips, and a null current clip, get 11 entries starting with trim. Each entry's last
        // argument is one of the effect codes this class compares effectType against, such as
        // 262336 for SPEED.
        List<EffectItem> results = new ArrayList<>();

        if (mCurrentClip != null && "image".equals(mCurrentClip.getResourceType())) {
            results.add(new EffectItem(3, R.drawable.main_btn_duration_selector, R.string.main_btn_duration, "DURATION", 262400));
            results.add(new EffectItem(3, R.drawable.main_btn_subtitle_selector, R.string.main_btn_titiles2, "TITLE2", 262227));
            results.add(new EffectItem(3, R.drawable.main_btn_filters_selector, R.string.main_btn_filters, "FILTERS", 262176));
            results.add(new EffectItem(3, R.drawable.main_btn_overlays_selector, R.string.main_btn_overlays, "OVERLAYS", 262192));
            results.add(new EffectItem(3, R.drawable.main_btn_elements_selector, R.string.main_btn_elements, "ELEMENTS", 262208));
            results.add(new EffectItem(3, R.drawable.main_btn_titles_selector, R.string.main_btn_titiles, "TITLE", 262224));
            results.add(new EffectItem(3, R.drawable.main_btn_duplicate_selector, R.string.main_btn_duplicate, "DUPLICATE", 262240));
            results.add(new EffectItem(3, R.drawable.main_btn_rotate_selector, R.string.main_btn_rotate, "ROTATE", 262272));
            results.add(new EffectItem(3, R.drawable.main_btn_delete_selector, R.string.main_btn_delete, "DELETE", 262304));
        } else {
            results.add(new EffectItem(3, R.drawable.main_btn_cut_selector, R.string.main_btn_trim_clip, "TRIM CLIP", 262160));
            results.add(new EffectItem(3, R.drawable.main_btn_subtitle_selector, R.string.main_btn_titiles2, "TITLE2", 262227));
            results.add(new EffectItem(3, R.drawable.main_btn_filters_selector, R.string.main_btn_filters, "FILTERS", 262176));
            results.add(new EffectItem(3, R.drawable.main_btn_overlays_selector, R.string.main_btn_overlays, "OVERLAYS", 262192));
            results.add(new EffectItem(3, R.drawable.main_btn_elements_selector, R.string.main_btn_elements, "ELEMENTS", 262208));
            results.add(new EffectItem(3, R.drawable.main_btn_titles_selector, R.string.main_btn_titiles, "TITLE", 262224));
            results.add(new EffectItem(3, R.drawable.main_btn_speed_selector, R.string.main_btn_speedmark, "SPEED", 262336));
            results.add(new EffectItem(3, R.drawable.main_btn_duplicate_selector, R.string.main_btn_duplicate, "DUPLICATE", 262240));
            results.add(new EffectItem(3, R.drawable.main_btn_mute_selector, R.string.main_btn_volume, "VOLUME", 262288));
            results.add(new EffectItem(3, R.drawable.main_btn_rotate_selector, R.string.main_btn_rotate, "ROTATE", 262272));
            results.add(new EffectItem(3, R.drawable.main_btn_delete_selector, R.string.main_btn_delete, "DELETE", 262304));
        }
        return results;
    }

    @Override
    public void onBitmapLoad(BitmapRequest info) {
        // Level 1 refreshes the loaded clip row at once. Levels 2, 3 and 6 post a message so
        // handleMessage refreshes the whole adapter. Levels 4, 5 and 7 ignore the load. Every case
        // returns, so only a null request reaches the log below.
        if (info != null) {
            Logger.info("fragment", "onBitmapLoad url=" + info.getPath() + ",info.getPosition()=" + info.getPosition());
            switch (listLevel) {
                case 1:
                    refreshClipItem(info.getPosition());
                    return;
                case 2:
                    msgHandler.sendEmptyMessage(40962);
                    return;
                case 3:
                    msgHandler.sendMessage(msgHandler.obtainMessage(40963, info));
                    return;
                case 6:
                    msgHandler.sendEmptyMessage(40966);
                    return;
                default:
                    return;
            }
        }
        Logger.info("fragment", "onBitmapLoad null");
    }

    @Override
    public void onLoadFail(BitmapRequest info) {
        Logger.debug("fragment", "onLoadFail 1");
    }

    /**
     * Synchronized on the fragment, so two calls never run this body at the same time.
     */
    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt:
            case R.id.bottom_left_none:
                // The none button removes the current effectType's effect from the current clip.
                // Filters clear the clip's effect id and its native video effect. Overlays and
                // elements remove the attached clip, and captions remove the caption decorator.
                // The list selection is cleared first in each case.
                switch (effectType) {
                    case 262176:
                        if (this.mCurrentClip != null) {
                            updateEffectSelection("", effectType);
                            adapterLevel3.notifyDataSetChanged();
                            RenderService service = RenderService.getInstance();
                            if (service != null) {
                                List<NativeClip> clips = service.getClips();
                                if (clips != null && clips.size() > this.mCurrentClip.getIndex() && this.mCurrentClip.getIndex() >= 0) {
                                    NativeClip clip = clips.get(this.mCurrentClip.getIndex());
                                    // The Java clip and the native clip both get the empty id, so
                                    // a later updateEffectSelection call derives no filter for
                                    // this clip.
                                    clip.setEffectId("");
                                    NativeInterface.setClipVideoEffect(clip.getVideoClipId(), "", false);
                                }
                                service.refreshFrame();
                                service.refreshFrame();
                            }
                        }
                        return;
                    case 262192:
                        if (this.mCurrentClip != null) {
                            updateEffectSelection("", effectType);
                            adapterLevel3.notifyDataSetChanged();
                            RenderService service = RenderService.getInstance();
                            if (service != null) {
                                service.setPaused(true);
                                List<NativeClip> clips = service.getClips();
                                if (clips != null && clips.size() > this.mCurrentClip.getIndex() && this.mCurrentClip.getIndex() >= 0) {
                                    NativeClip clip = clips.get(this.mCurrentClip.getIndex());
                                    NativeClip overlay = clip.getAttachOverlayClip();
                                    if (overlay != null) {
                                        // The attachment is also cleared on the Java clip, so
                                        // updateEffectSelection then derives an empty overlay id.
                                        NativeInterface.removeClip(overlay);
                                        clip.setAttachOverlayClip(null);
                                    }
                                    service.updatePreview(false);
                                }
                            }
                        }
                        return;
                    case 262208:
                        if (this.mCurrentClip != null) {
                            RenderService service = RenderService.getInstance();
                            updateEffectSelection("", effectType);
                            adapterLevel3.notifyDataSetChanged();
                            if (service != null) {
                                service.setPaused(true);
                                List<NativeClip> clips = service.getClips();
                                if (clips != null && clips.size() > this.mCurrentClip.getIndex() && this.mCurrentClip.getIndex() >= 0) {
                                    NativeClip clip = clips.get(this.mCurrentClip.getIndex());
                                    NativeClip element = clip.getAttachSubClip();
                                    if (element != null) {
                                        NativeInterface.removeClip(element);
                                        clip.setAttachSubClip(null);
                                    }
                                    // Both tracks, 0 and 1, are moved to the clip's start time
                                    // before the preview updates.
                                    NativeInterface.seek(0, NativeInterface.getClipStartTime(clip.getVideoClipId(), true), 0);
                                    NativeInterface.seek(1, NativeInterface.getClipStartTime(clip.getVideoClipId(), true), 0);
                                }
                                service.updatePreview(false);
                            }
                        }
                        return;
                    case 262224:
                        if (this.mCurrentClip != null) {
                            RenderService service = RenderService.getInstance();
                            updateCaptionSelection(this.mCurrentClip.getIndex(), -1, true);
                            if (service != null) {
                                service.setPaused(true);
                                List<NativeClip> clips = service.getClips();
                                if (clips != null && clips.size() > this.mCurrentClip.getIndex() && this.mCurrentClip.getIndex() >= 0) {
                                    NativeClip clip = clips.get(this.mCurrentClip.getIndex());
                                    InterfaceClip caption = clip.getAttachCaptionClip();
                                    if (caption != null) {
                                        NativeInterface.removeClip(caption);
                                        clip.removeDecorator(caption.getClipType());
                                    }

                                    NativeInterface.seek(0, NativeInterface.getClipStartTime(clip.getVideoClipId(), true), 0);
                                    NativeInterface.seek(1, NativeInterface.getClipStartTime(clip.getVideoClipId(), true), 0);
                                }
                                service.updatePreview(false);
                            }
                        }
                        return;
                    default:
                        return;
                }
            case R.id.clip_add:
                if (activity instanceof MainActivity) {
                    // addMode 1 opens the add-clip screen. Mode 2 asks RenderService to handle
                    // message 40983 with no delay. Any other mode only logs an error.
                    if (addMode == 1) {
                        Navigator.openAddClip(activity);
                        trackerpro.trackEvent("Edit", "add");
                        return;
                    } else if (addMode == 2) {
                        RenderService service = RenderService.getInstance();
                        if (service != null) {
                            service.sendDelayedMessage(40983, 0L);
                        }
                        return;
                    } else {
                        Logger.error("fragment", "clip but do nothing");
                        return;
                    }
                }
                Logger.error("fragment", "mActivity == null");
                return;
            case R.id.main_page_up:
                // Page up needs a current clip after the first, and page down one before the last.
                // The analytics event is sent even when no move happens.
                if (mCurrentClip != null && mCurrentClip.getIndex() > 0 && mCurrentClip.getIndex() < clipList.size()) {
                    selectClipPosition(mCurrentClip.getIndex() - 1);
                }
                trackerpro.trackEvent("Edit-Clip", "prev");
                return;
            case R.id.main_page_down:
                if (mCurrentClip != null && mCurrentClip.getIndex() > -1 && mCurrentClip.getIndex() < clipList.size() - 1) {
                    selectClipPosition(mCurrentClip.getIndex() + 1);
                }
                trackerpro.trackEvent("Edit-Clip", "next");
                return;
            case R.id.bottom_right_more:
            case R.id.resource_more_button:
                Intent intent = new Intent(activity, StoreMallActivity.class);
                // fromType is 2, 3, 4 or 6 for effectType 262176, 262192, 262208 or 262224. Other
                // types open the store with no extra.
                switch (effectType) {
                    case 262176:
                        intent.putExtra("fromType", 2);
                        break;
                    case 262192:
                        intent.putExtra("fromType", 3);
                        break;
                    case 262208:
                        intent.putExtra("fromType", 4);
                        break;
                    case 262224:
                        intent.putExtra("fromType", 6);
                        break;
                }
                startActivity(intent);
                trackerpro.trackEvent("Home", "more");
                return;
            case R.id.bottom_left_back:
            case R.id.txt_back:
                exitEditLevel();
                return;
            case R.id.title_add_layout:
                addTitleCaption();
                return;
            default:
                return;
        }
    }

    /**
     * Add a subtitle caption to the current clip and open it for editing.
     */
    private void addTitleCaption() {
        RenderService service = RenderService.getInstance();
        if (service != null && getCurrentClip() != null) {
            service.setPaused(true);
            int clipIndex = getCurrentClip().getIndex();
            // The timeline time is read before seekToClip moves playback to the clip's start,
            // since the caption start below is computed from it.
            double timelineSeekTime = NativeInterface.getCurrentTrackTime(0);
            service.seekToClip(clipIndex, 0);
            NativeClip clip = service.getClip(clipIndex);
            InterfaceClip caption = clip.getAttachSubTitleClip();
            int captionIndex = getSelectedCaptionIndex();
            int captionKey;
            // A clip without a subtitle clip gets a new one with effect id text_only1 and that
            // clip's default key. Otherwise a caption is added to the existing subtitle clip,
            // passing the selected caption index.
            if (caption == null) {
                caption = NativeInterface.addClip(NativeClip.TYPE_SUBTITLE, "text_only1");
                clip.addDecoratorClip(caption);
                captionKey = NativeInterface.getDefaultCaptionKey(caption.getVideoClipId());
            } else {
                captionKey = NativeInterface.addMoreCaption(caption.getVideoClipId(), captionIndex);
            }

            if (caption != null) {
                caption.addCaptionAttribute(captionKey, 0, activity.getApplicationContext());
                FragmentBarLeft leftFragment = Navigator.getLeftFragment(activity);
                if (leftFragment != null) {
                    leftFragment.setCaptionStyle(caption.getCaptionStyle(captionKey), captionKey);
                }

                double clipDuration = service.getCurrentClipDuration();
                double clipStartTime = NativeInterface.getClipStartTime(clip.getVideoClipId(), true);
                // With no caption selected, the new caption starts where the timeline stood,
                // relative to the clip's start, with a duration of 2000. At timeline 12.5 with the
                // clip starting at 10.0, the start is 2.5 * 1000 = 2500.
                if (captionIndex == -1) {
                    double newCaptionStart = timelineSeekTime - service.getCurrentClipStartTime();
                    NativeInterface.setCaptionStartTimeAndDuration(caption.getVideoClipId(),
                            (int) (newCaptionStart * 1000.0d), 2000, captionKey);
                }

                service.setCaptionClip(caption);
                caption.setSrcDuration((long) (1000.0d * clipDuration));
                caption.setEffectId("text_only1");
                NativeInterface.setClipTrackPosition(caption.getVideoClipId(), clipStartTime);
                String captionText = caption.getCaptionText(captionKey);
                // An empty caption text is replaced by the tap-to-add prompt. Both branches write
                // the text back to the native caption.
                if ("".equalsIgnoreCase(captionText)) {
                    captionText = activity.getResources().getString(R.string.tap_to_add_title);
                    NativeInterface.setCaptionText(caption.getVideoClipId(), captionText, captionKey);
                } else {
                    NativeInterface.setCaptionText(caption.getVideoClipId(), captionText, captionKey);
                }
                NativeInterface.setClipStartTimeDurationSuitableLocation(caption,
                        (long) (1000.0d * clipStartTime), (long) (clipDuration * 1000.0d));

                int captionColor = NativeInterface.getCaptionColor(caption.getVideoClipId(), captionKey);
                int captionSize = NativeInterface.getCaptionFontSize(caption.getVideoClipId(), captionKey);
                String fontPath = NativeInterface.getCaptionFontName(caption.getVideoClipId(), captionKey);
                int styleValue = CaptionStyleMapper.toStyleIndex(caption.getCaptionStyle(captionKey));
                RectF regionRect = NativeInterface.getCaptionTextRegion(caption.getVideoClipId(), captionKey);
                // The adapter row is built from the values just read back from the native caption,
                // so it matches what was stored.
                captionAdapter.appendCaption(captionText, fontPath, captionColor, styleValue, captionKey, regionRect, captionSize);
                Navigator.showCaptionEditor(activity, styleValue, captionKey);
                service.getEditState().setChanged(true);
                service.refreshPreview();
            }
            // Sent after 100 whenever a service and a current clip exist, whether or not a caption
            // was set up.
            service.sendDelayedMessage(40974, 100L);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every case returns false, so Handler's own handleMessage still runs after this one.
        switch (msg.what) {
            case 36865:
                // 36865 shows a cached filter, overlay or element list at level 3, picked by the
                // name in msg.obj. Unknown names do nothing.
                String type = (String) msg.obj;
                if ("filterList".equals(type)) {
                    updateListData(filterList, 3);
                    break;
                } else if ("overlayList".equals(type)) {
                    updateListData(overlayList, 3);
                    break;
                } else if ("elementList".equals(type)) {
                    updateListData(elementList, 3);
                    break;
                }
                break;
            case 36866:
                adapterLevel3.updateItem(msg.arg2, msg.arg1, (String) msg.obj);
                break;
            case 36869:
                // The request's listener is removed before loading again, and the thumbnail
                // changes only when a bitmap comes back.
                BitmapRequest info = (BitmapRequest) msg.obj;
                info.setListener(null);
                Bitmap bitmap = ((WSApplication) activity.getApplication()).loadBitmap(info, LoadPriority.Queue);
                if (bitmap != null) {
                    clipThumbnail.setImageBitmap(bitmap);
                }
                break;
            case 36870:
                Navigator.refreshResolution(activity);
                break;
            case 36871:
                reloadLevelData(msg.arg1, -1.0f);
                break;
            case 40962:
                adapterLevel2.notifyDataSetChanged();
                break;
            case 40963:
                adapterLevel3.notifyDataSetChanged();
                break;
            case 40966:
                adapterLevel6.notifyDataSetChanged();
                break;
        }
        return false;
    }

    /**
     * Drops the cached list so its load method rebuilds it, which picks up newly downloaded
     * groups. A pivot of exactly -1 uses updateListData's slide animation, and any other value
     * uses the scale animation around that pivot. Caption reloads use the grouped loadCaptionList.
     * Other modes do nothing.
     */
    public void reloadLevelData(int mode, float pivot) {
        switch (mode) {
            case 262176:
                if (filterList != null) {
                    filterList.clear();
                    filterList = null;
                }
                if (pivot == -1.0f) {
                    updateListData(loadFilterList(), 3);
                    return;
                } else {
                    updateListDataAnimated(loadFilterList(), 3, pivot);
                    return;
                }
            case 262192:
                if (overlayList != null) {
                    overlayList.clear();
                    overlayList = null;
                }
                if (pivot == -1.0f) {
                    updateListData(loadOverlayList(), 3);
                    return;
                } else {
                    updateListDataAnimated(loadOverlayList(), 3, pivot);
                    return;
                }
            case 262208:
                if (elementList != null) {
                    elementList.clear();
                    elementList = null;
                }
                if (pivot == -1.0f) {
                    updateListData(loadElementList(), 3);
                    return;
                } else {
                    updateListDataAnimated(loadElementList(), 3, pivot);
                    return;
                }
            case 262224:
                if (captionList != null) {
                    captionList.clear();
                    captionList = null;
                }
                if (pivot == -1.0f) {
                    updateListData(loadCaptionList(), 3);
                    return;
                } else {
                    updateListDataAnimated(loadCaptionList(), 3, pivot);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Shows the panel for the given level and hides the rest. Each other visible panel plays the
     * out animation and goes GONE. The target, if hidden, is brought to front, laid out again and
     * plays the in animation. Levels 1, 2, 3, 4 and 6 then replace their adapter's items with
     * list, while 5 and 7 ignore it. listLevel is stored even for an unknown level.
     */
    public void updateListData(List<EffectItem> list, int level) {
        listLevel = level;
        Logger.info("base", "updateListData level=" + level + ", thread id=" + Thread.currentThread());
        Animation animationIn = AnimationUtils.loadAnimation(activity, R.anim.fragment_bottom_in);
        Animation animationOut = AnimationUtils.loadAnimation(activity, R.anim.fragment_bottom_out);

        if (level == 1) {
            if (buttonsLevel2.getVisibility() == View.VISIBLE) {
                buttonsLevel2.startAnimation(animationOut);
                buttonsLevel2.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() == View.VISIBLE) {
                buttonsLevel3.startAnimation(animationOut);
                buttonsLevel3.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() == View.VISIBLE) {
                buttonsLevel4.startAnimation(animationOut);
                buttonsLevel4.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() == View.VISIBLE) {
                buttonsLevel5.startAnimation(animationOut);
                buttonsLevel5.setVisibility(View.GONE);
            }
            if (buttonsLevel6.getVisibility() == View.VISIBLE) {
                buttonsLevel6.startAnimation(animationOut);
                buttonsLevel6.setVisibility(View.GONE);
            }
            if (buttonsLevel7.getVisibility() == View.VISIBLE) {
                buttonsLevel7.startAnimation(animationOut);
                buttonsLevel7.setVisibility(View.GONE);
            }
            if (buttonsLevel1.getVisibility() != View.VISIBLE) {
                // All panels share buttonsParent, so the panel being shown is moved to the top of
                // the parent's drawing order before it appears.
                buttonsParent.bringChildToFront(buttonsLevel1);
                buttonsParent.updateViewLayout(buttonsLevel1, buttonsLevel1.getLayoutParams());
                buttonsLevel1.startAnimation(animationIn);
                buttonsLevel1.setVisibility(View.VISIBLE);
            }
            if (mainAdapter != null) {
                mainAdapter.clearItems();
                mainAdapter.setItems(list);
                mainAdapter.notifyDataSetChanged();
            }
            Logger.info("fragment", "updateListDataByLevel level 1 mAdapter  this=" + mainAdapter);
        } else if (level == 2) {
            if (buttonsLevel1.getVisibility() == View.VISIBLE) {
                buttonsLevel1.startAnimation(animationOut);
                buttonsLevel1.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() == View.VISIBLE) {
                buttonsLevel3.startAnimation(animationOut);
                buttonsLevel3.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() == View.VISIBLE) {
                buttonsLevel4.startAnimation(animationOut);
                buttonsLevel4.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() == View.VISIBLE) {
                buttonsLevel5.startAnimation(animationOut);
                buttonsLevel5.setVisibility(View.GONE);
            }
            if (buttonsLevel6.getVisibility() == View.VISIBLE) {
                buttonsLevel6.startAnimation(animationOut);
                buttonsLevel6.setVisibility(View.GONE);
            }
            if (buttonsLevel7.getVisibility() == View.VISIBLE) {
                buttonsLevel7.startAnimation(animationOut);
                buttonsLevel7.setVisibility(View.GONE);
            }
            if (buttonsLevel2.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel2);
                buttonsParent.updateViewLayout(buttonsLevel2, buttonsLevel2.getLayoutParams());
                buttonsLevel2.startAnimation(animationIn);
                buttonsLevel2.setVisibility(View.VISIBLE);
            }
            if (adapterLevel2 != null) {
                adapterLevel2.clearItems();
                adapterLevel2.setItems(list);
                adapterLevel2.notifyDataSetChanged();
            }
            Logger.info("fragment", "updateListDataByLevel level 2 mAdapter  this=" + adapterLevel2);
        } else if (level == 3) {
            if (buttonsLevel1.getVisibility() == View.VISIBLE) {
                buttonsLevel1.startAnimation(animationOut);
                buttonsLevel1.setVisibility(View.GONE);
            }
            if (buttonsLevel2.getVisibility() == View.VISIBLE) {
                buttonsLevel2.startAnimation(animationOut);
                buttonsLevel2.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() == View.VISIBLE) {
                buttonsLevel4.startAnimation(animationOut);
                buttonsLevel4.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() == View.VISIBLE) {
                buttonsLevel5.startAnimation(animationOut);
                buttonsLevel5.setVisibility(View.GONE);
            }
            if (buttonsLevel6.getVisibility() == View.VISIBLE) {
                buttonsLevel6.startAnimation(animationOut);
                buttonsLevel6.setVisibility(View.GONE);
            }
            if (buttonsLevel7.getVisibility() == View.VISIBLE) {
                buttonsLevel7.startAnimation(animationOut);
                buttonsLevel7.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel3);
                buttonsParent.updateViewLayout(buttonsLevel3, buttonsLevel3.getLayoutParams());
                buttonsLevel3.startAnimation(animationIn);
                buttonsLevel3.setVisibility(View.VISIBLE);
            }

            if (adapterLevel3 != null) {
                adapterLevel3.clearItems();
                adapterLevel3.setItems(list);
                adapterLevel3.notifyDataSetChanged();
            }
            Logger.info("fragment", "updateListDataByLevel level 3 mAdapter  this=" + adapterLevel3);
        } else if (level == 4) {
            if (buttonsLevel1.getVisibility() == View.VISIBLE) {
                buttonsLevel1.startAnimation(animationOut);
                buttonsLevel1.setVisibility(View.GONE);
            }
            if (buttonsLevel2.getVisibility() == View.VISIBLE) {
                buttonsLevel2.startAnimation(animationOut);
                buttonsLevel2.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() == View.VISIBLE) {
                buttonsLevel3.startAnimation(animationOut);
                buttonsLevel3.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() == View.VISIBLE) {
                buttonsLevel5.startAnimation(animationOut);
                buttonsLevel5.setVisibility(View.GONE);
            }
            if (buttonsLevel6.getVisibility() == View.VISIBLE) {
                buttonsLevel6.startAnimation(animationOut);
                buttonsLevel6.setVisibility(View.GONE);
            }
            if (buttonsLevel7.getVisibility() == View.VISIBLE) {
                buttonsLevel7.startAnimation(animationOut);
                buttonsLevel7.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel4);
                buttonsParent.updateViewLayout(buttonsLevel4, buttonsLevel4.getLayoutParams());
                buttonsLevel4.startAnimation(animationIn);
                buttonsLevel4.setVisibility(View.VISIBLE);
            }
            if (adapterLevel4 != null) {
                adapterLevel4.clearItems();
                adapterLevel4.setItems(list);
                adapterLevel4.notifyDataSetChanged();
            }
            Logger.info("fragment", "updateListDataByLevel level 4 mAdapter  this=" + adapterLevel4);
        } else if (level == 5) {
            if (buttonsLevel1.getVisibility() == View.VISIBLE) {
                buttonsLevel1.startAnimation(animationOut);
                buttonsLevel1.setVisibility(View.GONE);
            }
            if (buttonsLevel2.getVisibility() == View.VISIBLE) {
                buttonsLevel2.startAnimation(animationOut);
                buttonsLevel2.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() == View.VISIBLE) {
                buttonsLevel3.startAnimation(animationOut);
                buttonsLevel3.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() == View.VISIBLE) {
                buttonsLevel4.startAnimation(animationOut);
                buttonsLevel4.setVisibility(View.GONE);
            }
            if (buttonsLevel6.getVisibility() == View.VISIBLE) {
                buttonsLevel6.startAnimation(animationOut);
                buttonsLevel6.setVisibility(View.GONE);
            }
            if (buttonsLevel7.getVisibility() == View.VISIBLE) {
                buttonsLevel7.startAnimation(animationOut);
                buttonsLevel7.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel5);
                buttonsParent.updateViewLayout(buttonsLevel5, buttonsLevel5.getLayoutParams());
                buttonsLevel5.startAnimation(animationIn);
                buttonsLevel5.setVisibility(View.VISIBLE);
            }
            Logger.info("fragment", "updateListDataByLevel level 5 mBottomLayout_level5  this=" + buttonsLevel5);
        } else if (level == 6) {
            if (buttonsLevel1.getVisibility() == View.VISIBLE) {
                buttonsLevel1.startAnimation(animationOut);
                buttonsLevel1.setVisibility(View.GONE);
            }
            if (buttonsLevel2.getVisibility() == View.VISIBLE) {
                buttonsLevel2.startAnimation(animationOut);
                buttonsLevel2.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() == View.VISIBLE) {
                buttonsLevel3.startAnimation(animationOut);
                buttonsLevel3.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() == View.VISIBLE) {
                buttonsLevel4.startAnimation(animationOut);
                buttonsLevel4.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() == View.VISIBLE) {
                buttonsLevel5.startAnimation(animationOut);
                buttonsLevel5.setVisibility(View.GONE);
            }
            if (buttonsLevel6.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel6);
                buttonsParent.updateViewLayout(buttonsLevel6, buttonsLevel6.getLayoutParams());
                buttonsLevel6.startAnimation(animationIn);
                buttonsLevel6.setVisibility(View.VISIBLE);
            }
            if (adapterLevel6 != null) {
                adapterLevel6.clearItems();
                adapterLevel6.setItems(list);
                adapterLevel6.notifyDataSetChanged();
            }
            Logger.info("fragment", "updateListDataByLevel level 6 mBottomLayout_level6  this=" + buttonsLevel6);
        } else if (level == 7) {
            if (buttonsLevel1.getVisibility() == View.VISIBLE) {
                buttonsLevel1.startAnimation(animationOut);
                buttonsLevel1.setVisibility(View.GONE);
            }
            if (buttonsLevel2.getVisibility() == View.VISIBLE) {
                buttonsLevel2.startAnimation(animationOut);
                buttonsLevel2.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() == View.VISIBLE) {
                buttonsLevel3.startAnimation(animationOut);
                buttonsLevel3.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() == View.VISIBLE) {
                buttonsLevel4.startAnimation(animationOut);
                buttonsLevel4.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() == View.VISIBLE) {
                buttonsLevel5.startAnimation(animationOut);
                buttonsLevel5.setVisibility(View.GONE);
            }
            if (buttonsLevel7.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel7);
                buttonsParent.updateViewLayout(buttonsLevel7, buttonsLevel7.getLayoutParams());
                buttonsLevel7.startAnimation(animationIn);
                buttonsLevel7.setVisibility(View.VISIBLE);
            }
            Logger.info("fragment", "updateListDataByLevel level 7 mBottomLayoutCustomizedCaption  this=" + buttonsLevel7);
        } else {
            Logger.error("fragment", "updateListDataByLevel unknown level=" + level);
        }
    }

    /**
     * Scales on X only, from 0 to 1 or 1 to 0 over 400, with the pivot at pivotX of the view's own
     * width and at its bottom edge. Only levels 3 and 6 are handled, but listLevel and
     * animationPivot are stored for any level.
     */
    public void updateListDataAnimated(List<EffectItem> effectItems, int level, float pivotX) {
        animationPivot = pivotX;
        ScaleAnimation scaleIn = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleIn.setDuration(400L);
        ScaleAnimation scaleOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleOut.setDuration(400L);

        listLevel = level;

        // Panels 1, 2, 4 and 5 always close here. Panel 7 is left as it is.
        if (buttonsLevel1.getVisibility() == View.VISIBLE) {
            buttonsLevel1.startAnimation(scaleOut);
            buttonsLevel1.setVisibility(View.GONE);
        }
        if (buttonsLevel2.getVisibility() == View.VISIBLE) {
            buttonsLevel2.startAnimation(scaleOut);
            buttonsLevel2.setVisibility(View.GONE);
        }
        if (buttonsLevel4.getVisibility() == View.VISIBLE) {
            buttonsLevel4.startAnimation(scaleOut);
            buttonsLevel4.setVisibility(View.GONE);
        }
        if (buttonsLevel5.getVisibility() == View.VISIBLE) {
            buttonsLevel5.startAnimation(scaleOut);
            buttonsLevel5.setVisibility(View.GONE);
        }

        // Level 3 closes panel 6 and shows panel 3 without animation. Level 6 opens with the
        // scale-in and leaves panel 3 as it is.
        if (level == 3) {
            if (buttonsLevel6.getVisibility() == View.VISIBLE) {
                buttonsLevel6.startAnimation(scaleOut);
                buttonsLevel6.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() != View.VISIBLE) {
                buttonsLevel3.setVisibility(View.VISIBLE);
            }
            if (adapterLevel3 != null) {
                adapterLevel3.clearItems();
                adapterLevel3.setItems(effectItems);
                adapterLevel3.notifyDataSetChanged();
            }
            Logger.info("fragment", "updateListDataByLevel level 3 mAdapter  this=" + adapterLevel3);
        } else if (level == 6) {
            if (buttonsLevel6.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel6);
                buttonsParent.updateViewLayout(buttonsLevel6, buttonsLevel6.getLayoutParams());
                buttonsLevel6.startAnimation(scaleIn);
                buttonsLevel6.setVisibility(View.VISIBLE);
            }
            if (adapterLevel6 != null) {
                adapterLevel6.clearItems();
                adapterLevel6.setItems(effectItems);
                adapterLevel6.notifyDataSetChanged();
            }
            Logger.info("fragment", "updateListDataByLevel level 6 mAdapter  this=" + adapterLevel3);
        } else {
            Logger.error("fragment", "updateListDataByLevel unknown level=" + level);
        }
    }

    /**
     * Values other than 1 and 2 are stored without changing the button, and onClick then only logs
     * for them.
     */
    public void setAddMode(int mode) {
        addMode = mode;
        if (mode == 1) {
            if (clipAddButton != null) {
                clipAddButton.setImageResource(R.drawable.main_btn_add_selector);
            }
            if (clipAddText != null) {
                clipAddText.setText(R.string.main_btn_clip_add);
            }
            if (mainAdapter != null) {
                mainAdapter.notifyDataSetChanged();
            }
        } else if (mode == 2) {
            if (clipAddButton != null) {
                clipAddButton.setImageResource(R.drawable.main_btn_ok_selector);
            }
            if (clipAddText != null) {
                clipAddText.setText(R.string.common_ok);
            }
            if (mainAdapter != null) {
                mainAdapter.notifyItemRangeChanged(0, mainAdapter.getItemCount());
            }
        }
    }

    public CaptionAdapter getCaptionAdapter() {
        return captionAdapter;
    }

    public int getSelectedCaptionIndex() {
        return captionAdapter.getSelectedIndex();
    }

    public int getCaptionTotal() {
        return captionAdapter.getCaptionCount();
    }

    public CaptionInfo getCaptionAt(int index) {
        return captionAdapter.getCaption(index);
    }

    public int getCaptionPosition(int index) {
        return captionAdapter.getCaptionPosition(index);
    }

    public void addCaption(CaptionInfo caption) {
        captionAdapter.addCaption(caption);
    }

    public void removeCaptionAt(int index) {
        captionAdapter.removeCaption(index);
    }

    public boolean isCustomCaptionVisible() {
        return buttonsLevel7.getVisibility() == View.VISIBLE;
    }

    /**
     * True only while panel 3 is showing and the effect type is the caption code, 262224.
     */
    public boolean isCaptionLevelActive() {
        return listLevel == 3 && effectType == 262224;
    }

    public void clearCaptionAdapter() {
        if (captionAdapter != null) {
            captionAdapter.clearCaptions();
        }
        // The caption editor is hidden even when the adapter is null.
        Navigator.hideCaptionEditor(activity);
    }

    /**
     * The back button and its label in panel 6 both go to onClick, which calls exitEditLevel.
     */
    public void bindBackButton() {
        buttonsLevel6.findViewById(R.id.bottom_left_back).setOnClickListener(this);
        TextView backText = buttonsLevel6.findViewById(R.id.txt_back);
        backText.setText(R.string.umeng_back);
        backText.setOnClickListener(this);
    }
    /**
     * Disables the clip bar and stores null under the current effect type, replacing any earlier
     * position effect for it. It then returns to the effect menu, using the pivot from the last
     * animated switch.
     */
    public void exitEditLevel() {
        setClipBarEnabled(false);

        putPositionEffect(getEffectType(),null);
        Navigator.returnToEffectMenu(activity,effectType,animationPivot);
    }
    /**
     * Takes a clipList position but seeks by that item's native index, and the two differ when
     * loadClipList skipped clips. Playback is paused first. An out-of-range index still refreshes
     * the views and the preview.
     */
    public void selectClipPosition(int index)
    {
        RenderService service = RenderService.getInstance();
        if (service != null) {
            service.setPaused(true);
            if (clipList.size() > index && index >= 0) {
                int clipIndex = clipList.get(index).getIndex();
                service.seekToClip(clipIndex, 0);
                clearPositionEffects();
                Navigator.getTopFragment(activity).setCurrentClip(clipList.get(index));
            }
            Navigator.refreshClipViews(activity);
            service.refreshPreview();
        }
    }
    /**
     * Created with the fragment, so bindService in onViewCreated and unbindService in onDestroy
     * use the same connection object.
     */
    private ServiceConnection mMallServiceConnection = new MallServiceConnection(this);
    private RelativeLayout buttonsParent;
    private View buttonsLevel1;
    private View buttonsLevel2;
    private View buttonsLevel3;
    private View buttonsLevel4;
    private View buttonsLevel5;
    private View buttonsLevel6;
    private View buttonsLevel7;

    /**
     * False while updateVolumeControls sets the controls, true once it has finished.
     */
    boolean mVolumeHaveSet = false;
    private final int maxVolumeRate = 200;

    /**
     * Copies the current native clip into a new NativeClip stored in its mBackupClip, replacing
     * any earlier backup. restoreCurrentClip reads that copy back, so this must run first.
     * mSnapShotPending is cleared even when no backup was made.
     */
    public void backupCurrentClip()
    {
        RenderService service = RenderService.getInstance();
        if(service!=null)
        {
            ArrayList<NativeClip>clipList=service.getClips();
            if(clipList!=null&&clipList.size()>0)
            {
                int currentIndex = mCurrentClip.getIndex();
                if(currentIndex>=0&&currentIndex<clipList.size())
                {
                    NativeClip backupClip=clipList.get(currentIndex);
                    if(backupClip!=null)
                    {
                        backupClip.mBackupClip=new NativeClip();
                        backupClip.backup(backupClip.mBackupClip);
                    }
                }
            }
        }
        mSnapShotPending =false;
    }
    /**
     * Reads the current clip's volume rate and its fade-in and fade-out flags from its audio clip,
     * plus the music clip's volume rate, and writes them onto the returned NativeClip. Volumes
     * default to 100 and fades to false when nothing is read. Null comes back without a service,
     * or when the index is past the end of the native list.
     */
    public NativeClip applyClipAudioSettings()
    {
        int clipVolumeRate=100;
        int musicVolumeRate=100;
        boolean fadeIn=false;
        boolean fadeOut=false;

        NativeClip videoClip = null;
        NativeClip musicClip = null;
        RenderService service = RenderService.getInstance();
        if(service!=null) {
            ArrayList<NativeClip> clipList= service.getClips();
            int currentIndex = getCurrentClip().getIndex();
            if(clipList.size()>currentIndex) {
                videoClip = clipList.get(currentIndex);
                if (videoClip != null) {
                    int audioClipId = videoClip.getAudioClipId();
                    clipVolumeRate = NativeInterface.getClipVolumeRate(audioClipId);
                    fadeIn = NativeInterface.isClipHaveFadeInOut(audioClipId, true);
                    fadeOut = NativeInterface.isClipHaveFadeInOut(audioClipId, false);
                }
            }
            musicClip=service.getMusicClip();
            if(musicClip!=null)
            {
                musicVolumeRate=NativeInterface.getClipVolumeRate(musicClip.getAudioClipId());
            }
        }
        if(videoClip!=null) {
            videoClip.setSoundFadeIn(fadeIn);
            videoClip.setSoundFadeOut(fadeOut);
            videoClip.setClipVolume(clipVolumeRate);
            videoClip.setMusicVolume(musicVolumeRate);
            videoClip.setCurrentMusicClip(musicClip);
        }
        return videoClip;
    }
    /**
     * Restores the current native clip from mBackupClip, passing the clip's start time from
     * NativeInterface as the seek position.
     */
    public void restoreCurrentClip()
    {
        RenderService service = RenderService.getInstance();
        if(service!=null)
        {
            ArrayList<NativeClip>clipList=service.getClips();
            if(clipList!=null&&clipList.size()>0)
            {
                int currentIndex = mCurrentClip.getIndex();
                if(currentIndex>=0&&currentIndex<clipList.size())
                {
                    NativeClip currentClip=clipList.get(currentIndex);
                    if(currentClip!=null)
                    {
                        double seekMs = NativeInterface.getClipStartTime(currentClip.getVideoClipId(), true);
                        currentClip.restore(currentClip.mBackupClip, seekMs);
                    }
                }
            }
        }
    }
}
