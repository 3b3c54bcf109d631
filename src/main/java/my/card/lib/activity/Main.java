/*
 * Runs the home screen of the card app. onCreate builds and restores a fresh VM_Card2 in the
 * shared gv, binds the views, loads the slide animations, wires the listeners, then plays the
 * start sound and entrance animations. The main button goes through ProcGoInto. That may open a
 * mode dialog that sets gv.vm_card.card_mode, and then GoInto passes the saved card index as
 * "PageNo" to the StartActivity_Card hook. onPause saves the app version code and remembers the
 * current language id. onResume compares that id with the current one and restarts the activity
 * when it differs, then restores the seek bar position and two counters from preferences.
 */
package my.card.lib.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyAppCompatActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.dialog.MainMenu;
import my.card.lib.myappbar.MyAppBar;

/**
 * The StartActivity_* hooks do nothing here, so a subclass decides which screens the main, quiz
 * and list buttons actually open.
 */
public class Main extends MyAppCompatActivity {
	public ImageView ivLogo = null;

	public ConstraintLayout clLogo = null;
	public Button btnMain = null;
	public Button btnGame = null;
	public TextView tvPageInfo = null;
	public SeekBar sbPages = null;
	/**
	 * spTypeSelected sets this on its first onItemSelected call and does nothing else then; only
	 * later selections play a sound and reload.
	 */
	public boolean RunLangSelectFlag = false;

	public ImageButton ibtnMenu = null;
	public ImageButton ibtnMHouse = null;
	public ImageButton ibtnList = null;
	public Button btnQuiz = null;

	public ImageView ivAppVerLogo = null;

	// 主畫面動畫
	public android.view.animation.Animation aSlideInLeft;
	public android.view.animation.Animation aSlideInRight;
	public android.view.animation.Animation aSlideOutLeft;
	public android.view.animation.Animation aSlideOutRight;
	public android.view.animation.Animation aSlideInUp;
	public android.view.animation.Animation aSlideOutUp;

	// 是否顯示模式視窗
	public boolean isShowModeDialog = true;

	/**
	 * Picks the dialog layout in ShowModeDialog: NormalModeTop inflates mode_dialog2 and
	 * PuzzleModeTop inflates mode_dialog.
	 */
	public enum VM_Mode_SelectMode {NormalModeTop, PuzzleModeTop}
	public VM_Mode_SelectMode mVM_Mode_SelectMode = VM_Mode_SelectMode.NormalModeTop;

	public View.OnClickListener NormalModeBtnClick;
	public View.OnClickListener VMModeBtnClick;

	// 前一次語系代碼
	String KeepLangCode = "";
	boolean isLock = true;
	String PREF_LATEST_ACCESS_DATETIME = "LatestAccessDateTime";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// InitAnim and RunStartAnim act only while this flag is true; it is set before
		// super.onCreate so it is already in place for anything run there.
		isMainActivity = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main3);
		isUIEnabled=false;
		// Init must come before InitAnim and ProcEvent, because both use the view fields Init
		// looks up.
		Init();

		InitAnim();
		ProcEvent();
		RunStartAnim();

		
		// When the restored card data reports a finish count above zero, setFirstInVMHint(true) is
		// stored in the app data.
		if (gv.vm_card!=null)
		{
			if (gv.vm_card.GetVMCardFinishCount()>0)
			{
				((GlobalVariable) gv).objAppData.setFirstInVMHint(true);
			}
		}
	}

	public void RunStartAnim() {
		if (isMainActivity) //不是Main不執行
		{
			// The start sound waits 700 ms. The animations are posted with no delay, so they start
			// on the next pass of the main loop after onCreate returns.
			new android.os.Handler().postDelayed(new Runnable() {
				public void run() {
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_APP_START);
				}
			}, 700); //開啟聲音

			new android.os.Handler().postDelayed(new Runnable() {
				public void run() {

					aSlideInLeft.start(); //開始播放
					aSlideInRight.start();
					aSlideInUp.start();
				}
			}, 0);
		}
	}

	public void Init() {
		// Each onCreate replaces gv.vm_card with a new instance built on the application context
		// and loads its saved state, so other screens read this instance through gv.
		gv.vm_card=new VM_Card2(this.getApplicationContext());

		gv.vm_card.RestoreData(); //載入vm_card數據

		sbPages = (SeekBar) findViewById(R.id.sbPages); //bar調整出現
		ivLogo = (ImageView) findViewById(R.id.ivLogo); //logo
		btnMain = (Button) findViewById(R.id.btnMain);	//Main
		ibtnList= (ImageButton)findViewById (R.id.ibtnList); //選單
		tvPageInfo = (TextView) findViewById(R.id.tvPageInfo); //Page介面
		clLogo = (ConstraintLayout) findViewById(R.id.clLogo); //logo dialog
		ibtnMenu = (ImageButton) findViewById(R.id.ibtnMenu); //Menu Bar
		ibtnMHouse = (ImageButton) findViewById(R.id.ibtnMHouse);
		gv.myAppBar = (MyAppBar) findViewById(R.id.myAppBar); //廣告
		btnQuiz = (Button) findViewById(R.id.btnQuiz);
		ivAppVerLogo = (ImageView) findViewById(R.id.ivAppVerLogo);

		MyTools.addClickEffectToView(btnMain);
		MyTools.addClickEffectToView(btnQuiz);

		MyTools.addClickEffectToImageView(ibtnList);
		MyTools.addClickEffectToImageView(ibtnMenu); //bar有點擊效果

		gv.myAppBar.setVisibility(View.GONE);

		((TextView) findViewById(R.id.tvAppVersion)).setText("Ver "	+ MyTools.GetAppVerStr(this)); //curr version



		int tlCardsCount = ((GlobalVariable) gv).objAppData.getTotalCardsCount( null); //卡片總數量
		// The range 0..count-1 lets progress+1 serve as a 1-based page number; for example, 20
		// cards gives a max of 19, and the label reads page 1 of 20.
		sbPages.setMax(tlCardsCount - 1);

		Log.d("Init", "CateID:" + gv.CateID + " Max:" + tlCardsCount);

		String s = String.format(getString(R.string.PageInfo), ""
				+ (sbPages.getProgress() + 1), "" + (sbPages.getMax()+1));
		tvPageInfo.setText(s);
		// The buttons start disabled. onResume enables them directly, and onStart also re-enables
		// them after 1000 ms.
		SetUIEnabled(false);
	}

	@Override
	public void SetUIEnabled (boolean newState)
	{
		btnMain.setEnabled(newState);
		btnQuiz.setEnabled(newState);
	}

	/* 動畫 */
	public void InitAnim() {
		if (isMainActivity) {
			aSlideInLeft= AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			aSlideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
			aSlideOutLeft= AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			aSlideOutRight= AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			aSlideInUp= AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
            aSlideOutUp= AnimationUtils.loadAnimation(this, R.anim.slide_out_up);


            // setFillAfter keeps each view at its end position after the animation instead of
            // snapping back.
            aSlideInLeft.setFillAfter(true);
			aSlideInRight.setFillAfter(true);
			aSlideOutLeft.setFillAfter(true);
			aSlideOutRight.setFillAfter(true);
            aSlideInUp.setFillAfter(true);
            aSlideOutUp.setFillAfter(true);

            // One Animation object is shared by all these views, so the single
            // aSlideInLeft.start() in RunStartAnim moves them together.
            ibtnMenu.setAnimation(aSlideInLeft);

			// ibtnMHouse slides in only if it is already visible when InitAnim runs.
			if (ibtnMHouse.getVisibility()==View.VISIBLE)
			{
				ibtnMHouse.setAnimation(aSlideInLeft);
			}

			btnMain.setAnimation(aSlideInLeft);
			btnQuiz.setAnimation(aSlideInLeft);

			ibtnList.setAnimation(aSlideInLeft);
			ibtnMenu.setAnimation(aSlideInLeft);


            clLogo.setAnimation(aSlideInUp);
		}
	}

	public void StartActivity_Card(Intent intent)
	{
		// 子類別必須實作
	}

	public void StartActivity_Collection(Intent intent) {
		// 子類別必須實作
	}

	public void StartActivity_Quiz(Intent intent) {
		// 子類別必須實作
	}

	public void GoInto() {
		Intent intent = new Intent();
		Bundle bundle=new Bundle();
		// The index saved for the current card_mode is passed as "PageNo", so the card screen can
		// reopen where that mode was left.
		bundle.putInt("PageNo",((GlobalVariable) gv).objAppData.RestoreCurrCardIdx(gv.vm_card.card_mode));
		intent.putExtras(bundle);

		// Disabled so a second tap cannot start another launch during the transition; onResume
		// enables it again.
		btnMain.setEnabled(false);
		StartActivity_Card(intent);
		// Called after the hook, so the slide pair replaces the default transition of whatever
		// activity the subclass started.
		this.overridePendingTransition(R.anim.slide_in_right2, R.anim.slide_out_left2);
	}

	public void StartActivity_Game(Intent intent)
	{
		// 子類別必須實作
	}

	public void Quiz() {

		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
		Intent intent = new Intent();
		StartActivity_Quiz(intent);

		this.overridePendingTransition(R.anim.slide_in_right2, R.anim.slide_out_left2);

	}

	public void ProcEvent()
	{
		View.OnClickListener btnMainClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Blocks the button for 1000 ms so a double tap does not open the dialog or screen
                // twice.
                MyTools.DisableViewTemporary(btnMain, 1000);
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				ProcGoInto();


			}
		};

		// Returning true consumes the long press, so only gv.isVerLogoLongClick is set and no
		// click follows.
		ivAppVerLogo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				gv.isVerLogoLongClick=true;
				return true;
			}
		});


		//視窗 listener
		View.OnClickListener btnListClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProcListBtnClick();
			}
		};

		// 建構各種Listener
		MenuBtnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// The menu starts from its own visible set, and items are removed from it. About
				// and Settings are always removed. ProVersion is removed when this app is pro or
				// has no pro edition, so it shows only for a non-pro app that has one.
				final MainMenu mm = new MainMenu(getContext());
				mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.About);


				if (isProVersion()) {
					mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.ProVersion);

				}
				else if (!HasProVersion) {
					mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.ProVersion);
				}

				// 是否顯示更新按鈕
				if (gv.UpdateFlag == false && !((GlobalVariable) gv).objPromoMgr.isShowHomeUpdateButton()) {
					mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.Update);



				}

				// 是否顯示更多 App 按鈕
				if (!((GlobalVariable) gv).objPromoMgr.isShowMoreAppButton()) {
					mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.MoreApps);
					mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.MoreApps2);

				}

				// 是否顯示給 5 分按鈕
				if (!((GlobalVariable) gv).objPromoMgr.isShowHomeMenuRateUsButton()) {
					mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.Rate);

				}


				mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.Settings);


				// Disabled while the menu is open; onClosed re-enables it and reloads the activity
				// if the menu changed the language.
				ibtnMenu.setEnabled(false);


				mm.ShowMainMenuDialog();
				mm.setOnDialogEventListener(new MainMenu.OnDialogEventListener() {
					@Override
					public void onClosed() {
						ibtnMenu.setEnabled(true);
						if (mm.isLangChanged)
							reload();
					}
				});

			}
		};


		// MHouse 圖示被點擊
		MHouseBtnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoMHouseClick();
			}
		};

		// MHouse 圖示被長按
		MHouseBtnLongClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				DoMHouseLongClick();
				// Returning false leaves the long press unconsumed, so the normal click handling
				// can still run afterwards.
				return false;
			}
		};


		SeekBar.OnSeekBarChangeListener sbPagesChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Reads sbPages directly, which gives the same value as the progress argument, and
				// refreshes the page label on every change.
				String s = String.format(getString(R.string.PageInfo),
						"" + (sbPages.getProgress() + 1), "" + (sbPages.getMax()+1 ));
				tvPageInfo.setText(s);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};

		AdapterView.OnItemSelectedListener spTypeSelected = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				if (RunLangSelectFlag) {
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

					reload();
				} else {
					RunLangSelectFlag = true;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};


		btnQuiz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyTools.DisableViewTemporary(btnQuiz, 1000);
				Quiz();
			}
		});


		btnMain.setOnClickListener(btnMainClick);

		sbPages.setOnSeekBarChangeListener(sbPagesChangeListener);

		ibtnMenu.setOnClickListener(MenuBtnClick);

		ibtnMHouse.setOnClickListener(MHouseBtnClick);

		ibtnMHouse.setOnLongClickListener(MHouseBtnLongClick);
		ibtnList.setOnClickListener(btnListClick);
	}


	// 重新啟動 , 切換語系時
	@Override
	public void reload() {
		// Finishing and restarting with the same intent rebuilds the layout and strings under the
		// new language.
		Main.this.finish();
		startActivity(getIntent());
	}


	//--------- 主選單事件 ----------------------------

	public View.OnClickListener MenuBtnClick;
	public View.OnClickListener MHouseBtnClick;
	public void DoMHouseClick()
	{

		// The rating dialog opens only when this is not the pure version and the card-menu rate
		// button is allowed; otherwise the tap does nothing.
		if (!((GlobalVariable) gv).objPromoMgr.isPureVer() && ((GlobalVariable) gv).objPromoMgr.isShowCardMenuRateUsButton()) {
			gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

			((GlobalVariable) gv).objPromoMgr.ShowSmartRatingDialog(this);

		}//if
	}



	public View.OnLongClickListener MHouseBtnLongClick;
	public void DoMHouseLongClick()
	{

	}


	public void ProcListBtnClick()
	{
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
		MyTools.DisableViewTemporary(ibtnList,1000);
		// The list always opens in Normal mode, overwriting any mode chosen earlier in the dialog.
		gv.vm_card.card_mode=VM_Card2.CardMode.Normal;

		Intent intent=new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		StartActivity_Collection(intent);
	}



	@Override
	public void onResume() {
		Log.d("onResume", KeepLangCode + "/" + LangLib.GetLanguageId(this));
		btnMain.setEnabled(true);
		btnQuiz.setEnabled(true);
		ibtnMenu.setEnabled(true);

		// An empty code means no pause has happened yet. A changed code means the language was
		// switched elsewhere, so the screen is rebuilt.
		if (!KeepLangCode.isEmpty()) {
			// 當語系爲空時不 reload
			if (!KeepLangCode.equals(LangLib.GetLanguageId(this))) {
				reload();
			}
		}

		btnMain.setAnimation(aSlideInLeft);

		btnQuiz.setAnimation(aSlideInLeft);
		ibtnList.setAnimation(aSlideInLeft);
		clLogo.setAnimation(aSlideInUp);

		super.onResume();
		// Runs after super.onResume, so the seek bar reflects the saved Normal-mode index each
		// time the screen returns.
		RestoreData();


		// The bar is used only for non-pro, non-pure builds. A bar that already loaded is
		// refreshed; otherwise it starts only once the remote config has loaded, with this
		// activity as its context.
		if (gv.myAppBar != null && !((GlobalVariable) gv).objAppData.isProVersion(this) && !((GlobalVariable) gv).objPromoMgr.isPureVer()) {
			if (gv.myAppBar.LoadSuccessed) {
				gv.myAppBar.Refresh();
			} else if (gv.mConfigManager.LoadRemoteSuccessed) {
				gv.myAppBar.mContext=this;
				gv.myAppBar.Start();
			}
		}

		// 檢查要不要顯示 5 分Menu Button
		((GlobalVariable) gv).objPromoMgr.ProcShowMenuRateUsButton();
		// The flag is cleared before the dialog is shown, so one request produces at most one
		// rating dialog.
		if (((GlobalVariable) gv).objPromoMgr.isProcSmartRating) {
			if (((GlobalVariable) gv).objPromoMgr.isShowSmartRatingDialog()) {
				((GlobalVariable) gv).objPromoMgr.isProcSmartRating = false;
				((GlobalVariable) gv).objPromoMgr.ShowSmartRatingDialog(this);
			}
		}
	}// OnResume

	@Override
	public void onPause() {
		super.onPause();
		SaveData();
		// Captured after saving, so the next onResume can tell whether the language changed while
		// away.
		KeepLangCode = LangLib.GetLanguageId(this);

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void RestoreData() {
		// Preferences live in a file named by gv.CateID, so each category keeps its own counters.
		SharedPreferences settings = getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);

		int PageNo = ((GlobalVariable) gv).objAppData.RestoreCurrCardIdx(VM_Card2.CardMode.Normal);
		// Clamps to the bar range; for example, a saved index of 25 with max 19 sets progress 19,
		// shown as page 20 of 20.
		if (PageNo>sbPages.getMax())

		{
			sbPages.setProgress(sbPages.getMax());
		}
		else
		{
			sbPages.setProgress(PageNo);
		}


		gv.PuzzleFinishCount=settings.getInt("PuzzleFinishCount", 0);
		gv.ClickSpeechCount=settings.getInt("ClickSpeechCount",0);
	}


	public void SaveData() {
		SharedPreferences settings = getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		int iGoogleAppVer = MyTools.GetAppVerCode(this);
		// commit writes synchronously. Only the version code is written here; the counters read in
		// RestoreData are not.
		editor.putInt("CurAppVerCode", iGoogleAppVer).commit();

	}


	public void ShowModeDialog()
	{

		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
		final Dialog mDialog = new Dialog(this,R.style.NoTitleDialog);
		if (mVM_Mode_SelectMode==VM_Mode_SelectMode.NormalModeTop)
		{
			mDialog.setContentView(R.layout.mode_dialog2);
		}
		else
		{
			mDialog.setContentView(R.layout.mode_dialog);
		}
		// Clearing FLAG_DIM_BEHIND leaves the home screen undimmed behind the dialog.
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //clear shadows

		final LinearLayout llDialog=(LinearLayout)mDialog.findViewById(R.id.llDialog);
		final LinearLayout llNormalMode=(LinearLayout)mDialog.findViewById(R.id.llNormalMode);
		final LinearLayout llInteractiveMode=(LinearLayout)mDialog.findViewById(R.id.llInteractiveMode);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
			}
		});

		// A tap on the outer layout cancels the dialog, which runs onCancel and plays the dialog
		// sound.
		llDialog.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});

		llNormalMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// The mode must be set before GoInto, because GoInto reads card_mode to choose
				// which saved index to pass.
				gv.vm_card.card_mode=VM_Card2.CardMode.Normal;



				mDialog.dismiss();
				GoInto();
			}
		});

		llInteractiveMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				gv.vm_card.card_mode=VM_Card2.CardMode.VisualMemory;


				// Dismiss, unlike cancel, skips the onCancel sound, so only the button sound
				// plays.
				mDialog.dismiss();
				GoInto();

			}
		});


		mDialog.show();
	}


	public void ProcGoInto() {

		if (isShowModeDialog)
		{
			ShowModeDialog();
		}
		else
		{
			GoInto();
		}
	}// ProcGoInto

	@Override
	public void onStart ()
	{
		super.onStart();

		// Every onStart posts its own delayed enable, so returning to the screen re-enables the
		// buttons 1000 ms later.
		new android.os.Handler().postDelayed(new Runnable() {
			public void run() {
				SetUIEnabled(true);
			}
		}, 1000);

	}











}
