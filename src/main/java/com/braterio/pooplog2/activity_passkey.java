/*
 * Asks for a passkey before the main screen is opened and compares each edit of the PIN field
 * against the key stored in shared preferences. onCreate loads that key before setupUI attaches
 * the text watcher, so the key is ready at the first keystroke. A four-character match hides the
 * keyboard, closes this screen and starts the main activity. A four-character mismatch fades in an
 * error panel, and any other length fades it out. The panel's visibility changes only when a fade
 * ends, through the two animation listeners. The worker-fragment callbacks and most lifecycle
 * overrides only log.
 */
package com.braterio.pooplog2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class activity_passkey extends android.support.v7.app.AppCompatActivity implements
    WorkerFragment.TaskCallbacks {

  // Context and miscellaneous
  private String TAG = "activity_passkey";

  // Objects
  private ScrollView rootScroll = null;
  private LinearLayout errorContainer = null;
  private Toolbar toolbar;
  private TextView toolbarTitle;
  // Preferences
  private SharedPreferences prefs = null;
  private SharedPreferences secondaryPrefs = null;
  private SharedPreferences.Editor prefsEditor = null;
  private SharedPreferences.Editor secondaryPrefsEditor = null;
  // Resources
  private Resources resources = null;
  // Views
  private PinEntryView pinEntry = null;
  // Other vars
  private String securityPassKey = "";

  // Animations
  private Animation fadeInAnimation;
  private Animation fadeOutAnimation;

  /**
   * Only afterTextChanged does anything; it works on trimmed text, so leading or trailing spaces
   * do not count toward the four characters.
   */
  private final TextWatcher pinTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      int length = s.toString().trim().length();

      // The comparison runs only when exactly four trimmed characters are present, so a stored key
      // of any other length can never match here.
      if (length == 4) {
        // equalsIgnoreCase ignores letter case, so for example "ab12" matches a stored "AB12".
        if (s.toString().trim().equalsIgnoreCase(securityPassKey)) {
          // hide error panel, hide keyboard, open main activity
          if (errorContainer.getVisibility() == View.VISIBLE) {
            // we're showing error, hide now
            errorContainer.startAnimation(fadeOutAnimation);
          }

          // hide keyboard
          InputMethodManager imm = (InputMethodManager) getSystemService(
              Context.INPUT_METHOD_SERVICE);
          // Uses the PIN view's window token to close the soft keyboard before this screen is
          // left.
          imm.hideSoftInputFromWindow(pinEntry.getWindowToken(), 0);

          // correct pin
          // run our main activity
          openMainActivity();
          
        } else {
          // it doesn't match;
          // Show error panel if length is 4
          if (errorContainer.getVisibility() != View.VISIBLE) {
            // we're not showing error, show now
            errorContainer.startAnimation(fadeInAnimation);
          }
        }

      } else {
        // not equal to 4 yet, hide if we started showing
        if (errorContainer.getVisibility() == View.VISIBLE) {
          // we're showing error, hide now
          errorContainer.startAnimation(fadeOutAnimation);
        }

      }

    }
  };

  /**
   * Sets the panel VISIBLE only when the fade-in ends; the watcher's later visibility checks
   * depend on this.
   */
  private final Animation.AnimationListener fadeInListener = new
      Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
          errorContainer.setVisibility(View.VISIBLE);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      };
  /**
   * INVISIBLE rather than GONE keeps the panel's layout space, so the surrounding content does not
   * move when the error hides.
   */
  private final Animation.AnimationListener fadeOutListener = new
      Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
          errorContainer.setVisibility (View.INVISIBLE);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      };


  /**
   * Setup our views and variables
   */
  
  private void setupUI() {
    AppLog.debug(TAG, "running setupUI()");

    setContentView(R.layout.activity_passkey);

    resources = getResources();
    if (resources != null) {
      // do nothing
    }
    
    // Setup our toolbar
    setupToolbar();
    // These lookups depend on the layout set above, and pinEntry must be found before the watcher
    // is attached to it.
    rootScroll = (ScrollView) findViewById (R.id.sv_passkey_root);
    pinEntry = (PinEntryView) findViewById(R.id.page_passkey_pin_entry);
    errorContainer = (LinearLayout) findViewById (R.id.page_passkey_error_container);
    
    // attach listener to pinEntry
    pinEntry.addTextChangedListener(pinTextWatcher);

    // apply fade in/out animation
    fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    
    // add listener to both animations
    fadeInAnimation.setAnimationListener (fadeInListener);
    // The listeners are attached once here; the watcher reuses these same Animation objects every
    // time it shows or hides the panel.
    fadeOutAnimation.setAnimationListener (fadeOutListener);
    
    // Setup our typefaces
    setupFonts();
    
    // Setup Status Bar + Action Bar Translucency
    setupTranslucency();
  }

  /**
   * Setup toolbar attributes
   */
  private void setupToolbar () {
    AppLog.verbose (TAG, "setupToolbar() called with ");
    
    // lookup views
    toolbar = (Toolbar) findViewById (R.id.toolbar);
    
    // The title is looked up inside the toolbar view, so the toolbar must be found first.
    toolbarTitle = (TextView) toolbar.findViewById (R.id.toolbar_title);
    toolbarTitle.setText (R.string.app_name);
    
    // Replace ActionBar
    setSupportActionBar (toolbar);
    
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setHomeButtonEnabled(false);
  }

  /**
   * Get the status bar height because of translucent status bars
   * 
   * @return (int) Height in pixels
   */
  private int getStatusBarHeight() {
    int result = 0;
    // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
    // is not found, and the method then returns 0. It reads the resources field, so setupUI must
    // have set it first.
    int resourceId = resources.getIdentifier ("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }
  
  /**
   * Apply translucency to Status and Navigation bars
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void setupTranslucency() {
    AppLog.debug(TAG, "running setupTranslucency()");
    // Runs only on API levels 14 through 20; on 21 and later the window is left unchanged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // for KitKat Translucency
      getWindow().setFlags (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      
      // and kitkat nicer translucency
      com.readystatesoftware.systembartint.SystemBarTintManager mTintManager = new com.readystatesoftware.systembartint.SystemBarTintManager (this);
      
      if (mTintManager != null) {
        mTintManager.setStatusBarTintEnabled (true);
        mTintManager.setStatusBarTintColor (getResources().getColor (R.color.darker_brown));
        mTintManager.setStatusBarAlpha (1.0f);
        
        com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig mSystemBarConfig = mTintManager.getConfig();
        
        AppLog.warn (TAG, "mToolbar is "+(toolbar == null ? "null" : "  not   null"));
        AppLog.warn (TAG, "config is "+(mSystemBarConfig == null ? "null" : "  not   null"));
        
        // Both the toolbar and the config must be present before the margins are changed.
        if (toolbar != null && mSystemBarConfig != null) {
          AppLog.warn (TAG, "setupTranslucency set padding!: getStatusBarHeight(): "+getStatusBarHeight()+"; config.getPixelInsetTop(false): "+mSystemBarConfig.getPixelInsetTop(false));
          
          // The toolbar's current width and height are copied into new LinearLayout params. Top
          // and bottom margins are then taken from values mSystemBarConfig returns, and the side
          // margins are set to zero.
          LinearLayout.LayoutParams tbLayParams = new LinearLayout.LayoutParams (toolbar.getLayoutParams());
          tbLayParams.topMargin = mSystemBarConfig.getPixelInsetTop(false);
          tbLayParams.bottomMargin = mSystemBarConfig.getPixelInsetBottom();
          tbLayParams.rightMargin = 0;
          tbLayParams.leftMargin = 0;
          toolbar.setLayoutParams (tbLayParams);
        }
      }
    }
  }

  /**
   * Setup the typefaces
   */
  private void setupFonts () {
    AppLog.debug (TAG, "running setupFonts()");
    FontHelper.applyFont (this, pinEntry);
  }

  private void openMainActivity() {

    Intent mainAct = new Intent();
    // The main activity is named by a string, so renaming that class breaks this launch without a
    // compile error.
    mainAct.setClassName(activity_passkey.this, "com.braterio.pooplog2.activity_main");
    // This screen always passes false for this extra.
    mainAct.putExtra("bFlagResultPasskeySet", false);
    // CLEAR_TOP removes any activities above an existing main activity in the task instead of
    // stacking a new one on top.
    mainAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // finish runs before startActivity, so this screen leaves the back stack and Back from the
    // main activity does not return to the PIN prompt.
    finish();
    startActivity(mainAct);

  }

  /**
   * Setup our preferences
   */
  private void setupPrefs () {
    AppLog.debug(TAG, "running setupPrefs()");
    // Private preferences file under the same name that the report screen also reads.
    prefs = getSharedPreferences("PoopLogPrefs", MODE_PRIVATE);
    prefsEditor = prefs.edit();
  }

  /**
   * Callback events for WorkerFragment class
   */
  
  @Override
  public void onProgress(int percent, int taskID) {
    AppLog.debug(TAG, "onProgressUpdate(" + percent + "%)");
  }

  @Override
  public void onPostExecute (WorkerFragment.TaskResult message, int taskID) {
    AppLog.debug(TAG, "ASYNC: onPostExecute()");
  }

  @Override
  public void onPreExecute(int taskID) {
    AppLog.debug(TAG, "ASYNC: onPreExecute()");
  }

  @Override
  public void onCancelled(int taskID) {
    AppLog.debug(TAG, "ASYNC: onCancelled()");
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode,
                                  Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    AppLog.debug(TAG, "onActivityResult(requestCode: " + requestCode + "; resultCode: "
        + resultCode + ")");
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupPrefs();
    
    // Must follow setupPrefs, because prefs is null before it runs. The key is read again on every
    // creation, including re-creation.
    securityPassKey = prefs.getString("sSecurityPassKey", "");
    setupUI();
    
    // Neither branch restores fields from savedInstanceState; both only log.
    if (savedInstanceState == null) {
      // first creation
      AppLog.debug(TAG, "running onCreate(new)");

    } else {
      // re-creation
      AppLog.debug(TAG, "running onCreate(old)");

    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    AppLog.debug(TAG, "running onCreateOptionsMenu()");
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onPause() {
    super.onPause();

    AppLog.debug(TAG, "running onPause()");

  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume() {
    super.onResume();

    AppLog.debug(TAG, "running onResume()");

  }
}
