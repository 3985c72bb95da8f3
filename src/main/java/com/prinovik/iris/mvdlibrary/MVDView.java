/*
 * Singleton that puts one or two transparent MVDSurfaceView layers into the host activity's view
 * tree around the game's surface, then keeps them sized and placed. getInstance creates the object
 * and starts the native side. hostEmbeddedActivity then works on the UI thread under mLockMVD:
 * createMVDView builds the surfaces, and one of three install methods, picked by orientation,
 * attaches them next to a game view found by searching the decor tree by class name.
 * updateMVDViewLayout and updateUIViewLayout resize the surfaces later, and removeMVDView or reset
 * detaches them and clears the fields. The static flags and bMVDCover must be set before
 * installation, because they decide which surfaces are built and where they sit in the child
 * order.
 */
package com.prinovik.iris.mvdlibrary;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.epicgames.ue4.e;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class MVDView {
  private static final String TAG = "MVDView";
  /**
   * Volatile so that the double-checked locking in getInstance never hands out a reference to a
   * half-built object.
   */
  private static volatile MVDView instance = null;
  /**
   * Set true after a successful embedded install and false after removal.
   */
  private static boolean mIsEmbeddedMode = false;
  /**
   * When true, installMVDView_1 inserts the new layouts at index 0 of the game view's parent
   * instead of appending them.
   */
  private static boolean mIsUnityHostMode = false;
  /**
   * Gates both toast helpers; toasts are off until showToast(true) is called.
   */
  protected static boolean mbEnableShowToast = false;
  /**
   * Chooses the layering branch in the install methods, and whether the update methods call
   * setZOrderOnTop on the MVD and video surfaces.
   */
  protected static boolean mbEnableUnderView = true;
  private static boolean mbEnableUnderViewTranslucent = true;
  public static int mCoverLayerId = 1;
  /**
   * When true, createMVDView also builds the video surface and starts the home listener, the
   * install methods attach videoSurfaceLayout, and removal stops the listener.
   */
  public static boolean bMVDCover = true;

  private static native void initJNILib();
  private static native void uninitJNILib();

  /**
   * Class-name substring used to find the player's base view in the tree; getInstance overwrites
   * it when it creates the instance.
   */
  public static String mUnityPlayerClassName = "com.unity3d.player.UnityPlayer";
  /**
   * Substring matched against view class names by searchView to find the game view first;
   * searchSurfaceView is used only when this finds nothing.
   */
  public static String mGameViewName = "SurfaceView";
  /**
   * Root view captured by the most recent install, used to log the tree before and after changes.
   */
  public static ViewGroup gameViewGroup;

  private Activity mUnityActivity = null;
  /**
   * Width and height start at 1, which updateMVDViewLayout treats as "not sized yet";
   * createMVDView applies whatever values they hold at that moment to a new surface.
   */
  private int mMVDViewWidth = 1;
  private int mMVDViewHeight = 1;
  /**
   * Rotation in degrees from the last updateMVDViewLayout call; it picks the margin corner and is
   * passed to draw when Home or Recent Apps is pressed.
   */
  private int mLastRotation = 0;

  private MVDSurfaceView mMVDSurfaceView = null;
  private SurfaceHolder mMVDSurfaceHolder = null;
  private MVDSurfaceView mVideoSurfaceView;
  private SurfaceHolder mVideoSurfaceHolder;
  private GameVideoSurfaceCallback mGVSurfaceCallback = null;

  private HomeListen mHomeListen = null;
  private LinearLayout mvdSurfaceLayout;
  private LinearLayout videoSurfaceLayout;
  private int mIrisState = 0;
  /**
   * Set to 1 after a Home press and to 2 after a Recent Apps press; nothing in this class resets
   * it.
   */
  public int mExited = 0;

  private MVDView()
  {

  }
  /**
   * Lazily creates the single instance with double-checked locking. pName is stored only while no
   * instance exists, so a later call with a different name leaves the first name in place.
   */
  public static MVDView getInstance(String pName) 
  {
    if (instance == null)
    {
      synchronized (MVDView.class) 
      {
        if (null == pName)
          pName = "com.unity3d.player.UnityPlayer";
        mUnityPlayerClassName = pName;

        // Second check inside the lock, so two threads that both passed the outer check create
        // only one instance and start the native side once.
        if (instance == null)
        {
          instance = new MVDView();
          try
          {
            // Runs once for each new instance; after reset clears the instance, the next
            // getInstance call runs it again.
            initJNILib();
          }
          catch (java.lang.NoSuchMethodError e)
          {
              // A NoSuchMethodError from the native call is only logged, and the new instance is
              // still returned.
              Log.i("MVDView", e.getMessage());
          }
        }
      }
    }

    Log.d(TAG, "getInstance : "+System.identityHashCode(instance));

    return instance;
  }
    
  /**
   * Every caller fetches the activity afresh instead of caching it, so a null here turns most
   * operations into no-ops.
   */
  protected static Activity getActivity()
  {
    return PxlwSDKLib.getActivity();
  } 
  /**
   * Posts a short toast to the UI thread only when toasts are enabled and an activity exists, and
   * returns true in every case.
   */
  public static boolean hostToastMessage(final String message)
  {
      if (mbEnableShowToast)
      {
          Activity currentActivity = getActivity();
          if (currentActivity != null)
          {
              currentActivity.runOnUiThread(new Runnable()
              {
                  @Override
                  public void run()
                  {
                      // The activity is fetched again when the runnable runs, so it may differ
                      // from the one whose UI thread was used.
                      Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                  }
              });
          }
      }
    return true;
  }

  /**
   * Same behaviour as hostToastMessage; the two exist only as separate call sites.
   */
  public static boolean uiToastMessage(final String message)
  {
      if (mbEnableShowToast)
      {
          Activity currentActivity = getActivity();
          if (currentActivity != null)
          {
              currentActivity.runOnUiThread(new Runnable()
              {
                  @Override
                  public void run()
                  {
                      Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                  }
              });
          }
      }
      return true;
  }

  /**
   * Creates and starts a HomeListen on the UI thread. Its callbacks record which button was
   * pressed in mExited and call GameVideoSurfaceCallback.draw with the last rotation.
   */
  private void initHomeListen()
  {
      Activity currentActivity = getActivity();
      if (currentActivity != null)
      {
          currentActivity.runOnUiThread(new Runnable()
          {
              @Override
              public void run()
              {
                  mHomeListen = new HomeListen(getActivity());
                  mHomeListen.setOnHomeBtnPressListener(new HomeListen.OnHomeBtnPressLitener()
                  {
                      @Override
                      public void onHomeBtnLongPress()
                      {
                          mExited = 2;
                          GameVideoSurfaceCallback.draw(-1, mLastRotation);
                          Log.d(TAG, "iris listener: nav bar RecentApps button clicked ");
                          // The message goes through hostToastMessage, so it appears only when
                          // toasts are enabled.
                          hostToastMessage("User\u6309RecentApps\u952e\uff01");
                      }

                      @Override
                      public void onHomeBtnPress()
                      {
                          mExited = 1;
                          GameVideoSurfaceCallback.draw(-1, mLastRotation);
                          Log.d(TAG, "iris listener: nav bar HOME button clicked ");
                          hostToastMessage("User\u6309Home\u952e\uff01");
                      }
                  });
                  mHomeListen.start();
              }
          });
      }
  }

  /**
   * Must run on the UI thread because it changes the view hierarchy; hostEmbeddedActivity calls it
   * from a posted runnable. It returns false when there is no activity, when creation fails, or on
   * any RuntimeException, including a ClassCastException from installMVDView_1's cast.
   */
  public boolean addEmbeddedMVDView(final int orientation)
  {
      Activity currentActivity = getActivity();
      if (currentActivity == null)
      {
          return false;
      }

      try
      {
          if (!createMVDView(currentActivity))
          {
        	  uiToastMessage("Embedded UI, Fail to create MVD view");
              return false;
          }
          // Orientation 1 selects installMVDView_1, 2 selects installMVDView_2, and any other
          // value selects installMVDView.
          switch(orientation){
          case 1:{
              installMVDView_1();
              break;
          }
          case 2:{
              installMVDView_2();
              break;
          }
          default:
          {
              installMVDView();
              break;
          }
          }
          
      }
      catch (RuntimeException e)
      {
          uiToastMessage("Embedded UI, Fail with Runtime Exception:" + e);
          return false;
      }
      return true;
  }
  /**
   * Turns on the video cover for later createMVDView calls; layerId is not read.
   */
  public void enableDualChannel(int layerId)
  {
    bMVDCover = true;
  }

  /**
   * Builds the surfaces but does not attach them; the install methods do that. Returns false only
   * for a null activity.
   */
  protected boolean createMVDView(Activity currentActivity)
  {
    if (currentActivity == null)
      return false;

    Log.d(TAG, "createMVDView : "+mMVDViewWidth+","+mMVDViewHeight);

    // The MVD surface is created once and reused while it exists; removeEmbeddedMVDView nulls it
    // so the next call builds a new one.
    if (mMVDSurfaceView == null) 
    {
      mMVDSurfaceView = new MVDSurfaceView(currentActivity);

      mMVDSurfaceView.setFocusable(false);
      mMVDSurfaceView.setFocusableInTouchMode(false); 

      mMVDSurfaceView.setViewSize(mMVDViewWidth,mMVDViewHeight);

      mMVDSurfaceHolder = mMVDSurfaceView.getHolder();
      // A transparent pixel format keeps the uncovered parts of this surface from hiding the views
      // beneath it.
      mMVDSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);

      mMVDSurfaceHolder.addCallback(new MVDSurfaceCallback());

    }
    Log.d(TAG, "createMVDView : "+mMVDSurfaceView+","+mMVDViewWidth+","+mMVDViewHeight);
    // Unlike the MVD surface, the video surface, its callback and a new home listener are created
    // on every call made while bMVDCover is true.
    if (bMVDCover) {
        mVideoSurfaceView = new MVDSurfaceView(currentActivity);

        mVideoSurfaceView.setFocusable(false);
        mVideoSurfaceView.setFocusableInTouchMode(false);

        mVideoSurfaceView.setViewSize(mMVDViewWidth, mMVDViewHeight);

        mVideoSurfaceHolder = mVideoSurfaceView.getHolder();
        mVideoSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        mGVSurfaceCallback = new GameVideoSurfaceCallback(this);
        mVideoSurfaceHolder.addCallback(mGVSurfaceCallback);
        initHomeListen();
    }
    return true;
  }
  /**
   * Schedules creation and installation on the UI thread. A true return means only that the work
   * was posted, or that the surface already exists; the install result is not reported back.
   */
  public boolean hostEmbeddedActivity(final int orientation)
  {
      Activity currentActivity = getActivity();
      if (mMVDSurfaceView != null)
      {
          return true;
      }
      if (getActivity() != null)
      {
          currentActivity.runOnUiThread(new Runnable()
          {
              @Override
              public void run()
              {
                  Activity currentActivity = getActivity();
                  mLockMVD.lock();
                  try
                  {
                      if (currentActivity != null)
                      {
                          // The null check is repeated inside the lock, because a runnable posted
                          // earlier may already have built the surface.
                          if (mMVDSurfaceView == null && (addEmbeddedMVDView(orientation)))
                          {
                              mIsEmbeddedMode = true;
                              uiToastMessage("Embedded UI, Embedded Mode Activated");
                          }
                      }
                  }
                  finally
                  {
                      mLockMVD.unlock();
                  }
              }
          });
          return true;
      }

      return false;
  }

  /**
   * Default install. When the game view is a SurfaceView and under-view mode is on, the MVD layers
   * are appended and the game surface is raised above them; otherwise they are placed into the
   * parent's child order.
   */
  protected void installMVDView()
  {
     Log.d(TAG, "installMVDView");
      if (mMVDSurfaceView == null) 
      {
          return ;
      }

      /**
       * find SurfaceView in 
       *                                      DecorView
       *                                         /|\
       *                                          |
       *                                mUnityPlayerForActivityOrService
       *                                         /|\
       *                                          |
       *                                FrameLayout(ViewGroup frameParent)
       *                                         /|\
       *                                          |
       *                       [    mSurfaceView(SurfaceView)     ]
       */
      Activity currentActivity = getActivity();
      if (currentActivity != null) 
      { 
          // Searches start from the window's root, so the method can find the game view wherever
          // the host placed it.
          ViewGroup vg = (ViewGroup)currentActivity.getWindow().getDecorView().getRootView();
          gameViewGroup = vg;
          // save currentActivity layout params
          ViewGroup.LayoutParams lp = vg.getLayoutParams();		  
    	  setLayoutInDisplayCutoutMode(currentActivity);
          View gmv = null;

          showSubView(gameViewGroup, "    ");
          // The name search runs first; if it finds nothing, the fallback looks for any
          // SurfaceView, under the player base view if one was found, otherwise under the root.
          gmv = searchView(vg, mGameViewName);

          View unityBase = searchView(vg, mUnityPlayerClassName);
          if (gmv == null)
          {
              gmv = searchSurfaceView((unityBase != null) ? (ViewGroup)unityBase : vg);
          }

          mvdSurfaceLayout = new LinearLayout(currentActivity);
          // Both layouts are sized to the root's current width and height, which are 0 if the root
          // has not been laid out yet.
          ViewGroup.LayoutParams mvdLLP = new ViewGroup.LayoutParams(vg.getWidth(),vg.getHeight());
          mvdSurfaceLayout.setLayoutParams(mvdLLP);
          mvdSurfaceLayout.addView(mMVDSurfaceView);

          ViewGroup.LayoutParams videoLLP = null;
          if (bMVDCover) {
            videoSurfaceLayout = new LinearLayout(currentActivity);
            videoLLP = new ViewGroup.LayoutParams(vg.getWidth(), vg.getHeight());
            videoSurfaceLayout.setLayoutParams(videoLLP);
            videoSurfaceLayout.addView(mVideoSurfaceView);

          }
          if (gmv != null)
          {
              // The container becomes the nearest FrameLayout ancestor of the game view, or its
              // direct parent if there is none; with no game view, nothing is attached.
              vg = findParentLayout(gmv,"FrameLayout");
              if (vg == null)
                  vg = (ViewGroup)gmv.getParent();
          }
          ArrayList<View> arrViewBefore = new ArrayList<View>();
          // Snapshot of the player base view's direct children, compared after the install; a null
          // base view gives an empty list.
          getChildView((ViewGroup)unityBase,arrViewBefore);
          if ((gmv != null) && (gmv instanceof SurfaceView)) 
          {
            SurfaceView gameSurface = (SurfaceView) gmv;
            if (mbEnableUnderView)
            {
                // Appended as the last children of the container, after the game view.
                vg.addView(mvdSurfaceLayout, new ViewGroup.LayoutParams(mvdLLP.width, mvdLLP.height));
                if(videoLLP != null){
                    vg.addView(videoSurfaceLayout, new ViewGroup.LayoutParams(videoLLP.width, videoLLP.height));
                    mVideoSurfaceView.setFocusable(false);
                    videoSurfaceLayout.setFocusable(false);
                }
                mMVDSurfaceView.setFocusable(false);
                mvdSurfaceLayout.setFocusable(false);

                // game surface goes on top of the MVD layers
                gameSurface.setZOrderOnTop(true);
                // With media-overlay ordering and a translucent format on the game surface, its
                // transparent pixels can show the MVD layers placed beneath it.
                gameSurface.setZOrderMediaOverlay(true);
                gameSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            }
            else
            {
               int gIdx = vg.indexOfChild(gmv);

               // Index -1 appends the layout, so both layouts still end up after the game view.
               vg.addView(mvdSurfaceLayout, -1, new ViewGroup.LayoutParams(mvdLLP.width, mvdLLP.height));
               if(videoLLP != null) {
                   vg.addView(videoSurfaceLayout, new ViewGroup.LayoutParams(videoLLP.width, videoLLP.height));
                   mVideoSurfaceView.setFocusable(false);
                   videoSurfaceLayout.setFocusable(false);
               }
               mMVDSurfaceView.setFocusable(false);
               mvdSurfaceLayout.setFocusable(false);
            }
            // The game view is made focusable while every added layer is not, so input focus stays
            // with the game.
            gmv.setFocusable(true);
            gmv.setFocusableInTouchMode(true);
            showSubView(gameViewGroup, "    ");

            ArrayList<View> arrViewAfter = new ArrayList<View>();
            getChildView((ViewGroup)unityBase,arrViewAfter);
            Log.d(TAG, "arrView1:" + arrViewBefore.size() + "; arrView2:" + arrViewAfter.size());
            // drop children that were added to the Unity player during this install
            for (int i = 0; i < arrViewAfter.size(); i++)
            {
                // Views are matched by equals against the snapshot; when the base view is null
                // both lists are empty and the loop does nothing.
                if (!arrViewBefore.contains(arrViewAfter.get(i)))
                {
                    ((ViewGroup)unityBase).removeView(arrViewAfter.get(i));
                }
            }

            showSubView(gameViewGroup, "    ");
          }
          else if (gmv != null) 
          {
              Log.d(TAG, "View gameview:" + gmv);

              // The layouts go in at the game view's index and push it back. For a game view at
              // index 2: the MVD layout lands at 2 and the game view moves to 3; the video layout
              // then lands at 3 and the game view moves to 4, giving MVD, video, game.
              int gIdx = vg.indexOfChild(gmv);

              vg.addView(mvdSurfaceLayout, gIdx, new ViewGroup.LayoutParams(mvdLLP.width, mvdLLP.height));
              mMVDSurfaceView.setFocusable(false);
              mvdSurfaceLayout.setFocusable(false);
              if(videoLLP != null) {
                  // The index is read again because the first insertion shifted the game view by
                  // one.
                  gIdx = vg.indexOfChild(gmv);

                  vg.addView(videoSurfaceLayout, gIdx, new ViewGroup.LayoutParams(videoLLP.width, videoLLP.height));
                  mVideoSurfaceView.setFocusable(false);
                  videoSurfaceLayout.setFocusable(false);
              }

              showSubView(gameViewGroup, "    ");
          }
      }
  }

      /**
       * Install for orientation 1. The found view is cast to SurfaceView, so a non-SurfaceView
       * match throws, and addEmbeddedMVDView catches it.
       */
      protected void installMVDView_1()
      {
          Log.d(TAG, "installMVDView_1");
          if (mMVDSurfaceView == null)
          {
              return;
          }

          /**
           * find SurfaceView in
           *                                      DecorView
           *                                         /|\
           *                                          |
           *                                mUnityPlayerForActivityOrService
           *                                         /|\
           *                                          |
           *                                FrameLayout(ViewGroup frameParent)
           *                                         /|\
           *                                          |
           *                       [    mSurfaceView(SurfaceView)     ]
           */
          Activity currentActivity = getActivity();
          if (currentActivity != null)
          {
              ViewGroup vg = (ViewGroup) currentActivity.getWindow().getDecorView().getRootView();

              gameViewGroup = vg;
              // save currentActivity layout params
              ViewGroup.LayoutParams lp = vg.getLayoutParams();

              setLayoutInDisplayCutoutMode(currentActivity);

              SurfaceView gmv = null;

              showSubView(gameViewGroup, "    ");
              gmv = (SurfaceView) searchView(vg, mGameViewName);

              View unityBase = searchView(vg, mUnityPlayerClassName);
              if (gmv == null)
              {
                  gmv = searchSurfaceView((unityBase != null) ? (ViewGroup)unityBase : vg);
              }

                mvdSurfaceLayout = new LinearLayout(currentActivity);
                ViewGroup.LayoutParams mvdLLP = new ViewGroup.LayoutParams(vg.getWidth(),vg.getHeight());
                mvdSurfaceLayout.setLayoutParams(mvdLLP);
                mvdSurfaceLayout.addView(mMVDSurfaceView);

                ViewGroup.LayoutParams videoLLP = null;
                if (bMVDCover) {
                    videoSurfaceLayout = new LinearLayout(currentActivity);
                    videoLLP = new ViewGroup.LayoutParams(vg.getWidth(), vg.getHeight());
                    videoSurfaceLayout.setLayoutParams(videoLLP);
                    videoSurfaceLayout.addView(mVideoSurfaceView);

                }

                // Whichever branch runs, the container ends up as the game view's direct parent.
                if (gmv != null) {
                    vg = findParentLayout(gmv, "FrameLayout");
                    if (vg == null)
                        vg = (ViewGroup) gmv.getParent();
                    if(vg != null) {
                        vg = (ViewGroup) gmv.getParent();
                    }
                }
                // 0 places the new layouts first in the parent, so they are drawn first; -1
                // appends them.
                int mvdSurfaceIdx = mIsUnityHostMode ? 0 : -1;
                if ((gmv != null))
                {
                    if (mbEnableUnderView)
                    {
                  Log.d(TAG, "mbEnableUnderView:" + mbEnableUnderView);
				  
                        // The game view is taken out and re-added last. Host mode (index 0) gives
                        // video, MVD, other children, game; otherwise it gives other children,
                        // MVD, video, game.
                        vg.removeView(gmv);
                        vg.addView(mvdSurfaceLayout, mvdSurfaceIdx, new ViewGroup.LayoutParams(mvdLLP.width, mvdLLP.height));
                        if(videoLLP != null){
                            vg.addView(videoSurfaceLayout,mvdSurfaceIdx,new ViewGroup.LayoutParams(videoLLP.width, videoLLP.height));
                        }
                        // Re-added last with MATCH_PARENT on both sides, so the game view is drawn
                        // after the MVD layers and fills the parent.
                        vg.addView(gmv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));


                        gmv.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                    }
                    else
                    {
                  Log.d(TAG, "mbEnableUnderView:" + mbEnableUnderView);				
				
                        int gmvIdx = vg.indexOfChild(gmv);
                        // The layers go right after the game view and so are drawn over it: a game
                        // view at index 0 puts the MVD layout at 1 and the video layout at 2.
                        vg.addView(mvdSurfaceLayout,gmvIdx+1,new ViewGroup.LayoutParams(mvdLLP.width, mvdLLP.height));
                        mMVDSurfaceView.setFocusable(false);
                        mvdSurfaceLayout.setFocusable(false);
                        if(videoLLP != null) {
                            vg.addView(videoSurfaceLayout,gmvIdx+2,new ViewGroup.LayoutParams(videoLLP.width, videoLLP.height));
                            mVideoSurfaceView.setFocusable(false);
                            videoSurfaceLayout.setFocusable(false);
                        }
                    }
                    gmv.setFocusable(true);
                    gmv.setFocusableInTouchMode(true);

                    showSubView(gameViewGroup, "    ");
                }
            }
        }

        /**
         * Install for orientation 2. It finds the game view like the other paths, but here only
         * the video layout is attached to the parent, and its surface is raised above the window.
         */
        protected void installMVDView_2()
        {
            Log.d(TAG, "installMVDView_2");
            if (mMVDSurfaceView == null)
            {
                return;
            }
            Activity currentActivity = getActivity();
            if (currentActivity != null)
            {
                ViewGroup vg = (ViewGroup) currentActivity.getWindow().getDecorView().getRootView();

                gameViewGroup = vg;
                // save currentActivity layout params
                ViewGroup.LayoutParams lp = vg.getLayoutParams();

                setLayoutInDisplayCutoutMode(currentActivity);

                View gmv = null;
                showSubView(gameViewGroup, "    ");
                gmv = searchView(vg, mGameViewName);

                View unityBase = searchView(vg, mUnityPlayerClassName);
                if (gmv == null) {
                    gmv = searchSurfaceView((unityBase != null) ? (ViewGroup)unityBase : vg);
                }
                mvdSurfaceLayout = new LinearLayout(currentActivity);
                ViewGroup.LayoutParams mvdLLP = new ViewGroup.LayoutParams(vg.getWidth(),vg.getHeight());
                mvdSurfaceLayout.setLayoutParams(mvdLLP);
                mvdSurfaceLayout.addView(mMVDSurfaceView);

                ViewGroup.LayoutParams videoLLP = null;
                if (bMVDCover) {
                    videoSurfaceLayout = new LinearLayout(currentActivity);
                    videoLLP = new ViewGroup.LayoutParams(vg.getWidth(), vg.getHeight());
                    videoSurfaceLayout.setLayoutParams(videoLLP);
                    videoSurfaceLayout.addView(mVideoSurfaceView);

                }

                if (gmv != null)
                {
                    vg = findParentLayout(gmv, "FrameLayout");
                    if (vg == null)
                        vg = (ViewGroup) gmv.getParent();
                    // The container ends as the game view's direct parent, whatever
                    // findParentLayout returned.
                    vg = (ViewGroup) gmv.getParent();
                }
                if ((gmv != null))
                {
                    Log.d(TAG, "mbEnableUnderView:" + mbEnableUnderView);

                    int gmvIdx = vg.indexOfChild(gmv);
                    // With bMVDCover false, this path attaches nothing.
                    if(videoLLP != null) {
                         vg.addView(videoSurfaceLayout,new ViewGroup.LayoutParams(videoLLP.width, videoLLP.height));
                        mVideoSurfaceView.setFocusable(false);
                        videoSurfaceLayout.setFocusable(false);
                        // Puts the video surface above the window with a translucent format, so
                        // the game shows through its transparent pixels.
                        mVideoSurfaceView.setZOrderOnTop(true);
                        mVideoSurfaceView.setZOrderMediaOverlay(true);
                        mVideoSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

                    }
                    gmv.setFocusable(true);
                    gmv.setFocusableInTouchMode(true);

                    showSubView(gameViewGroup, "    ");
                }
            }
        }

  /**
   * Finds every view whose class name contains "MVDSurfaceView" anywhere in the root tree,
   * detaches each one together with its wrapping layout, and then clears the surface fields. Does
   * nothing if no MVD surface exists or no activity or layout is available.
   */
  public void removeEmbeddedMVDView()
  {
      if (mMVDSurfaceView == null)
      {
          return;
      }

      Log.d(TAG, "removeEmbeddedMVDView: "+mMVDSurfaceView);

      Activity currentActivity = getActivity();
      if ((currentActivity != null) && (mvdSurfaceLayout != null))
      {
          ViewGroup vg = (ViewGroup) currentActivity.getWindow().getDecorView().getRootView();
          ArrayList<View> arrView = new ArrayList<View>();
          arrView = getSubView(vg, "    ", arrView);
          Log.d(TAG, "arrView.size = " + arrView.size());
          if (!arrView.isEmpty())
          {
              Log.d(TAG, arrView.get(0).getClass().getName() + "idx:" + 0 + "; view:" + arrView.get(0));
          }
          Log.d(TAG, "arrView.size = " + arrView.size());

          for (int i = 0; i < arrView.size(); i++) 
          {
              // Each match is cast to SurfaceView and its parent to ViewGroup; the wrapper is
              // emptied and then removed from its own parent.
              SurfaceView view = (SurfaceView) arrView.get(i);
              Log.d(TAG, "gmvd0 : " + view);

              ViewGroup TmpGroup = (ViewGroup) view.getParent();
              // Removing from the root only has an effect when the view is a direct child of the
              // root; the next two steps do the real detaching.
              vg.removeView(view);
              TmpGroup.removeAllViews();
              Log.d(TAG, "gmvd0 : " + view);
              Log.d(TAG, "gmvd0 parent: " + TmpGroup);
              ViewGroup TmpParent = (ViewGroup) TmpGroup.getParent();
              TmpParent.removeView(TmpGroup);


          }
          // The wrapper was usually already detached in the loop; this call covers the case where
          // it is a direct child of the root.
          vg.removeView(mvdSurfaceLayout);
          mvdSurfaceLayout.removeAllViews();
          mMVDSurfaceView = null;
          mMVDSurfaceHolder = null;
          mvdSurfaceLayout = null;
          // bMVDCover is read at removal time, so the listener is stopped only if the flag is
          // still set now.
          if (bMVDCover) {
              mHomeListen.stop();
              mHomeListen = null;
              if (videoSurfaceLayout != null) {
                  videoSurfaceLayout.removeAllViews();
              }

              mVideoSurfaceView = null;
              mVideoSurfaceHolder = null;
              videoSurfaceLayout = null;
          }
      }
  }

    /**
     * Depth-first search by class-name substring. Unlike searchView, it descends only into the
     * first ViewGroup child it meets before a match, and returns that result even when it is null.
     */
    public static View searchSubView(ViewGroup vgp, String name)
    {
        int count = vgp.getChildCount();
        View subView;
        for(int i = 0; i < count; i++)
        {
            subView = vgp.getChildAt(i);
            if ((subView.getClass().getName().indexOf(name) >= 0))
            {
                return subView;
            }
            else if (subView instanceof ViewGroup)
            {
                return searchSubView((ViewGroup)subView,name);
            }
        }
        return null;
    }

  /**
   * Logs the subtree depth-first, adding four spaces of indent per level; it always returns null.
   */
  public static View showSubView(ViewGroup vgp, String prefix)
  {
      int count = vgp.getChildCount();
      View subView;
      for (int i = 0; i < count; i++) 
      {
          subView = vgp.getChildAt(i);
          if (subView instanceof SurfaceView)
          {
              Log.d(TAG,prefix + "idx:" + i + "; SurfaceView:" + subView);
          }
          else
          {
              Log.d(TAG,prefix + "idx:" + i + "; view:" + subView);
          }

          if (subView instanceof ViewGroup) 
              showSubView((ViewGroup) subView,prefix + "    ");
      }

      return null;
  }

  /**
   * Full depth-first, pre-order search: the first view whose class name contains name wins,
   * checking a node before its children and earlier siblings before later ones.
   */
  public static View searchView(ViewGroup vgp, String name)
  {
      int count = vgp.getChildCount();
      View subView;
      for (int i = 0; i < count; i++)
      {
          subView = vgp.getChildAt(i);
          if ((subView.getClass().getName().indexOf(name) >= 0))
              return subView;

          if (subView instanceof ViewGroup) 
          {
              View tmp = searchView((ViewGroup) subView, name);
              if (tmp != null)
                  return tmp;
          }
      }
      return null;
  }

    /**
     * Depth-first search that returns the first SurfaceView, including subclasses; a null group
     * gives null.
     */
    public static SurfaceView searchSurfaceView(ViewGroup vgp)
    {
        if (vgp == null)
        {
            return null;
        }
        int count = vgp.getChildCount();
        View subView;
        for(int i = 0; i < count; i++)
        {
            subView = vgp.getChildAt(i);
            if (subView instanceof SurfaceView)
            {
                return (SurfaceView) subView;
            }

            if (subView instanceof ViewGroup)
            {
                SurfaceView tmp = searchSurfaceView((ViewGroup) subView);
                if (tmp != null)
                {
                    return tmp;
                }
            }
        }
        return null;
    }

  /**
   * Adds only the direct children of vgp, in index order, to arrView and returns the same list; a
   * null group leaves it unchanged.
   */
  public static ArrayList<View> getChildView(ViewGroup vgp,ArrayList<View> arrView)
  {
      if (vgp != null)
      {
          int count = vgp.getChildCount();
          View subView;
          for (int i = 0; i < count; i++)
          {
              subView = vgp.getChildAt(i);
              Log.d(TAG, "getChildView idx:" + i + "; view:" + subView);
              arrView.add(subView);
          }
      }

      return arrView;
  }

  /**
   * Collects every view in the subtree whose class name contains "MVDSurfaceView", in pre-order,
   * and also logs each visited view.
   */
  public static ArrayList<View> getSubView(ViewGroup vgp, String prefix, ArrayList<View> arrView)
  {
      int count = vgp.getChildCount();
      View subView;
      for (int i = 0; i < count; i++)
      {
          subView = vgp.getChildAt(i);
          Log.d(TAG, prefix + "idx:" + i + "; view:" + subView);
          if ((subView.getClass().getName().indexOf("MVDSurfaceView") >= 0))
          {
              arrView.add(subView);
          }

          if (subView instanceof ViewGroup) {
              arrView = getSubView((ViewGroup) subView, prefix + "    ", arrView);
          }
      }

      return arrView;
  }

  /**
   * Walks up the parents of curView and returns the first one whose
   * class name contains name.
   */
  private static ViewGroup findParentLayout(View curView, String name)
  {
      if (curView == null)
          return null;

      // The climb stops with null at the first parent that is not a ViewGroup, as happens at the
      // top of the window.
      if (!(curView.getParent() instanceof ViewGroup))
          return null;
      ViewGroup tmp = (ViewGroup)curView.getParent();
      if (tmp.getClass().getName().indexOf(name) >= 0)
          return tmp;

      return findParentLayout(tmp,name);
  }

  /**
   * Stores the MVD size and rotation, then on the UI thread resizes the MVD surface and moves it
   * by margins to the corner chosen by the rotation.
   */
  public void updateMVDViewLayout(int rotation,int width, int height)
  {
      Log.d(TAG, "updateMVDViewLayout "+
                    " rotation="+rotation+
                    "");

      // A zero or negative size falls back to the decor view's size, e.g. (0, 0) on a 1080x2400
      // decor becomes 1080x2400.
      if ((width <= 0) || (height <= 0))
      {
          View view = getActivity().getWindow().getDecorView();
          width = view.getWidth();
          height = view.getHeight();
      }
      mMVDViewWidth = width;
      mMVDViewHeight = height;
      mLastRotation = rotation;

      // A width of 1 is the "unsized" value, so the size is stored for createMVDView but no view
      // is touched.
      if (mMVDViewWidth == 1)
      {
          return;
      }

    Activity currentActivity = getActivity();
    if (currentActivity != null)
    {
      currentActivity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          Activity currentActivity = getActivity();
          View view = getActivity().getWindow().getDecorView();
          int scWidth = view.getWidth();
          int scHeight = view.getHeight();
          Log.d(TAG, "screen scWidth = " + scWidth + ", scHeight = " + scHeight);
          if ((currentActivity != null) && (mMVDSurfaceView != null))
          {
            // Buffer size and layout size are both set to the stored size, and scale is reset to
            // 1, so the surface is drawn at 1:1.
            mMVDSurfaceView.getHolder().setFixedSize(mMVDViewWidth,mMVDViewHeight);
            mMVDSurfaceView.setScaleX(1); 
            mMVDSurfaceView.setScaleY(1);

            if (!mbEnableUnderView)
            {
                mMVDSurfaceView.setZOrderOnTop(true);
            }

            ViewGroup.LayoutParams lp = mMVDSurfaceView.getLayoutParams();
            lp.width = mMVDViewWidth;
            lp.height = mMVDViewHeight;
            mMVDSurfaceView.setLayoutParams(lp);

            // For a 540x1200 view on a 1080x2400 screen: 90 gives (0, 1200), 180 gives (540,
            // 1200), 270 gives (540, 0), and 0 or any other value gives (0, 0).
            int left = 0;
            int top = 0;
            switch(mLastRotation)
            {
              case 90:
                left = 0;
                top = scHeight - mMVDViewHeight;
                break;
              case 180:
                left = scWidth - mMVDViewWidth;
                top = scHeight - mMVDViewHeight;
                break;
              case 270:
                left = scWidth - mMVDViewWidth;
                top = 0;
                break;
              case 0:
              default:
                left = 0;
                top = 0;
                break;
            }
            // Margins apply only when the layout params support them; inside the LinearLayout
            // wrapper they are LinearLayout.LayoutParams, which extend MarginLayoutParams.
            if (mMVDSurfaceView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) 
            {
                ((ViewGroup.MarginLayoutParams) mMVDSurfaceView.getLayoutParams()).setMargins(left, top, 0, 0);
                mMVDSurfaceView.requestLayout();
            }
          }
        }
      });
   }
  }

    /**
     * Resizes the video surface on the UI thread. A negative width or height means "use the screen
     * size" for the buffer; the layout size is then chosen again below.
     */
    public void updateUIViewLayout(int rotation,int width, int height)
    {
        Log.d(TAG, "updateUIViewLayout "+
                " rotation="+rotation+
                ", width=" + width +
                ", height=" + height);
        Activity currentActivity = getActivity();
        if (currentActivity != null)
        {
            currentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Activity currentActivity = getActivity();
                    View view = getActivity().getWindow().getDecorView();
                    int scWidth = view.getWidth();
                    int scHeight = view.getHeight();
                    Log.d(TAG, "screen scWidth = " + scWidth + ", scHeight = " + scHeight);
                  if (currentActivity != null)
                    {
                        // Only negative values fall back; 0 is kept, e.g. width -1 on a 1080-wide
                        // screen gives a 1080 buffer width.
                        int vW = width < 0 ? scWidth : width;
                        int vH = height < 0 ? scHeight : height;
                        if (mVideoSurfaceView != null)
                        {
                            Log.d(TAG, "cover vW = " + vW + ", vH = " + vH);
                            mVideoSurfaceView.getHolder().setFixedSize(vW, vH);
                            mVideoSurfaceView.setScaleX(1);
                            mVideoSurfaceView.setScaleY(1);
                            if (!mbEnableUnderView)
                            {
                                mVideoSurfaceView.setZOrderOnTop(true);
                            }
                            ViewGroup.LayoutParams lp = mVideoSurfaceView.getLayoutParams();
                            lp.width = vW;
                            lp.height = vH;
                            mVideoSurfaceView.setLayoutParams(lp);

                            if (mVideoSurfaceView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                            {
                                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mVideoSurfaceView.getLayoutParams();
                                marginParams.setMargins(0, 0, 0, 0);
                                // The margin params are the same object as lp, so these lines
                                // replace the size set above. For 800x600, both values are at
                                // least 10, so the buffer stays 800x600 while the view is laid out
                                // at the screen size. For -1, -1, the raw -1 equals MATCH_PARENT.
                                if(width >= 10 && height >= 10) {
                                    marginParams.height = scHeight;
                                    marginParams.width = scWidth;
                                }else
                                {
                                    marginParams.height = height;
                                    marginParams.width = width;
                                }
                                mVideoSurfaceView.requestLayout();
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Sets the whole window's alpha to one half.
     */
    private void setActivityAlphaLevel(Activity activity)
    {
      if (activity != null)
      {
            Window window = activity.getWindow();

            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = 0.5f;
            window.setAttributes(params);
      }
    }

    /**
     * On API 28 and above, when the cutout mode is not short-edges, the params and the short-edges
     * constant are passed to e.a. The attributes are then written back to the window either way.
     */
    private void setLayoutInDisplayCutoutMode(Activity activity)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
					WindowManager.LayoutParams params = activity.getWindow().getAttributes();
					if (params.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
					{
						e.a(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
					}
					activity.getWindow().setAttributes(params);
			}
		}

    /**
     * Applies the margins and requests layout only when the view's params support margins;
     * otherwise the call does nothing.
     */
    private void  setMargins(View v, int l, int t, int r, int b) 
    {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) 
        {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public static void showToast(boolean bToastOn)
    {
        mbEnableShowToast = bToastOn;
    }

    /**
     * Sets mbEnableUnderView, which install methods and later layout updates read, so it must be
     * set before hostEmbeddedActivity to affect placement.
     */
    public static void showMVDView(boolean bShowon)
    {
        mbEnableUnderView = bShowon;
    }

    /**
     * The native side is shut down first, and removal is only posted to the UI thread. Clearing
     * instance lets the next getInstance build a new object while the posted removal still runs on
     * this one.
     */
    public void reset() {
        uninitJNILib();
        removeMVDView();
        instance = null;
    }

    /**
     * Posts removal to the UI thread under the same lock that hostEmbeddedActivity uses, so
     * removal and installation do not interleave. It does nothing when no MVD surface exists.
     */
    public void removeMVDView() {
        Activity currentActivity = getActivity();
        if (getActivity() != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity currentActivity = getActivity();

                    mLockMVD.lock();
                    try {
                        if (currentActivity != null) {
                            if (mMVDSurfaceView != null) {
                                removeEmbeddedMVDView();
                                mIsEmbeddedMode = false;
                                uiToastMessage("Removed MVDView.");
                            }
                        }
                    } finally {
                        mLockMVD.unlock();
                    }
                }
            });
        }
    }
    /**
     * Per-instance lock that serializes the install and remove runnables; it is reentrant, so code
     * running under it can take it again.
     */
    private ReentrantLock mLockMVD = new ReentrantLock();

}
