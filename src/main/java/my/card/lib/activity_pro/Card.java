/*
 * Adds an auto-run mode to the base card activity, turned on when the "AutoRun" intent extra ends
 * with "Y". Once a card is selected, a chain of steps plays the first speech, the optional second
 * speech, then the Fun0 and Fun1 buttons, and finally moves to the next card. Each step is posted
 * on mHandler with a delay by DelayRun. Media player completion or error callbacks and gallery
 * selection feed the next step back into AutoRun. The auto-run button toggles AutoRunIsPause,
 * which every listener and every queued runnable checks before acting, and it also switches how
 * the card controls look and respond.
 */
package my.card.lib.activity_pro;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.R;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.ui.AutofitTextView;

public class Card extends my.card.lib.activity.Card {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Wait in milliseconds after the Fun1 step before the next card is shown; used only for
	 * Fun1Completed.
	 */
	public long AutoRunNextPageDelayTime = 2000;
	public boolean AutoRunMode = false;
	public boolean AutoRunIsPause = false;
	/**
	 * Set true when the button pauses and false when it resumes; not read in this class.
	 */
	public boolean AutoRunPauseButtonClick = false;
	/**
	 * Set true when the button resumes and cleared after the next delayed step fires.
	 */
	public boolean AutoRunRunButtonClick = false;

	/* 當執行到此電影時，是否忽略掉 Fun0 而直接跳到下一部 */
	public boolean isFun0SupportAutoRun = true;
	/**
	 * When false, the Fun1 step is skipped and the chain goes straight to Fun1Completed.
	 */
	public boolean isFun1SupportAutoRun = true;

	@Override
	public void Init() {
		isSupportJaMode2 = true;

		// The layout is set here so that the findViewById for ibtnAutoRun below finds a view in
		// act_card2.
		setContentView(R.layout.act_card2);

		super.Init();

		myCardMenu.ibtnMoreApp.setVisibility(View.INVISIBLE);

		ibtnAutoRun = (ImageButton) findViewById(R.id.ibtnAutoRun);
		mHandler = new Handler();
		
		Bundle extras = getIntent().getExtras();
		String sRunMode = extras.getString("AutoRun");
		// Only a value ending in "Y" enables the mode, for example "Y" or "AutoY"; a missing extra
		// leaves it off.
		if ( sRunMode != null && sRunMode.endsWith("Y") ) {
				AutoRunMode = true;
				isMyDrawEnabled = false;
		}
	}

	@Override
	public void InitMediaPlayer() {
		super.InitMediaPlayer();

		// The B listeners first call the base listeners and then advance the auto-run chain.
		mpSpeech1.setOnCompletionListener(Speech1_CompletionListenerB);
		mpSpeech2.setOnCompletionListener(Speech2_CompletionListenerB);	
		mpSpeech1.setOnErrorListener(Speech1_OnErrorListenerB);
		mpSpeech2.setOnErrorListener(Speech2_OnErrorListenerB);
	}

	@Override
	public void ProcEvent() {
		super.ProcEvent();
		
		GallerySelected_Pro = new EcoGalleryAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
				GallerySelected.onItemSelected(parent, view, position, id);

				// When the card changes while running, any speech still playing is stopped and
				// reset, so the new card starts cleanly at the Speech1 step.
				if (AutoRunMode && !AutoRunIsPause) {
					ibtnMenu.setVisibility(View.INVISIBLE);
					if (mpSpeech1.isPlaying()) {
						mpSpeech1.stop();
						mpSpeech1.reset();
					}
					if (mpSpeech2.isPlaying()) {
						mpSpeech2.stop();
						mpSpeech2.reset();
					}

					AutoRun(AutoRunStep.NextPage);
				} else {
					ibtnMenu.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
			}
		};
		gallery.setOnItemSelectedListener(GallerySelected_Pro);

		Speech1_CompletionListenerB = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Speech1_CompletionListener.onCompletion(mp);

				if (AutoRunMode && !AutoRunIsPause) {
					AutoRun(AutoRunStep.FirstSpeechCompleted);
				}
			}
		};
		Speech1_OnErrorListenerB = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// An error is handled like a completion so the chain moves on instead of stalling
				// on a broken sound.
				Speech1_OnErrorListener.onError(mp,what,extra);
				if (AutoRunMode && !AutoRunIsPause) {
					AutoRun(AutoRunStep.FirstSpeechCompleted);
				}
				return true;// true: error would be just ignored and no onCompletion() would be called
			}
		};
		Speech2_CompletionListenerB = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Speech2_CompletionListener.onCompletion(mp);

				if (AutoRunMode && !AutoRunIsPause) {
					AutoRun(AutoRunStep.SecondSpeechCompleted);
				}
			}
		};
		Speech2_OnErrorListenerB = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Speech2_OnErrorListener.onError(mp,what,extra);
				if (AutoRunMode && !AutoRunIsPause) {
					AutoRun(AutoRunStep.SecondSpeechCompleted);
				}
				return true;// true: error would be just ignored and no onCompletion() would be called
			}
		};
		ibtnAutoRun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mHandler!=null){
					// Drops every queued step, so a delayed click from before the toggle cannot
					// fire afterwards.
					mHandler.removeCallbacksAndMessages(null);
				}

				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				AutoRunIsPause = !AutoRunIsPause;
				// Swiping the gallery is allowed only while paused; the adapter refresh redraws
				// the cards with the new paused state.
				gallery.isEnabled = AutoRunIsPause;

				((ViewAdapter) gallery.getAdapter()).notifyDataSetChanged();

				if (mpSpeech1.isPlaying()) {
					mpSpeech1.stop();
					mpSpeech1.reset();
				}
				if (mpSpeech2.isPlaying()) {
					mpSpeech2.stop();
					mpSpeech2.reset();
				}

				final int idx = gallery.getSelectedItemPosition();
				// Refreshes the bars with the new paused state, for example the play or pause
				// icon.
				UpdateTitleBar(idx);
				UpdateFunBar(idx);

				onAutoRunButtonClick();

				if (AutoRunIsPause) {
					AutoRunPauseButtonClick = true;
					ibtnMenu.setVisibility(View.VISIBLE);
				} else {
					ibtnMenu.setVisibility(View.INVISIBLE);
					AutoRunPauseButtonClick = false;
					AutoRunRunButtonClick = true;
					// Resuming restarts the current card from its first speech rather than from
					// the step where it paused.
					AutoRun(AutoRunStep.NextPage);
				}
			}
		});
	}

	@Override
	public void UpdateFunBar(int idx) {
		super.UpdateFunBar(idx);
		// While paused, the previous and next buttons and the play icon are shown; while running
		// they are hidden and the pause icon is shown. A second speech button that is already GONE
		// stays GONE.
		if (AutoRunMode) {
			if (AutoRunIsPause) {
				ibtnPrev.setVisibility(View.VISIBLE);
				ibtnNext.setVisibility(View.VISIBLE);
				ibtnCardSpeech1.setImageResource(R.drawable.speech_b);
				ibtnCardSpeech2.setImageResource(R.drawable.speech_o);
				ibtnAutoRun.setImageResource(R.drawable.play);
			} else {
				ibtnPrev.setVisibility(View.INVISIBLE);
				ibtnNext.setVisibility(View.INVISIBLE);
				ibtnCardSpeech1.setVisibility(View.INVISIBLE);
				if(ibtnCardSpeech2.getVisibility() != View.GONE) {
					ibtnCardSpeech2.setVisibility(View.INVISIBLE);
				}
				ibtnAutoRun.setImageResource(R.drawable.pause);
			}
			ibtnPuzzle.setVisibility(View.GONE);
			ibtnAutoRun.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void UpdateTitleBar(int idx) {

		super.UpdateTitleBar(idx);
		if (AutoRunMode) {
			// The back-to-start icon is hidden on the first card and at any time the mode is
			// running.
			if (idx == 0 || !AutoRunIsPause) {
				ivBackToStart.setVisibility(View.INVISIBLE);
			}
		}
	}

	// for subclass override
	public void onAutoRunButtonClick() {
		return;
	}

	@Override
	public void CardView_OtherProc2(int viewIdx, View view) {
		// Card controls can be tapped only while paused, so a tap cannot start a speech in the
		// middle of the chain.
		if (AutoRunMode) {
			ImageView ivCard = (ImageView) view.findViewById(R.id.ivCard);
			ImageButton ibFun1 = (ImageButton) view.findViewById(R.id.ibFun1);

			ivCard.setClickable(AutoRunIsPause);
			ibFun1.setClickable(AutoRunIsPause);
			if (!gv.objAppData.getFirstLangPath().isEmpty()) {
				AutofitTextView tvCardText1 = (AutofitTextView) view.findViewById(R.id.tvCardText1);
				LinearLayout llFirstWord = (LinearLayout) view.findViewById(R.id.llFirstWord);
				tvCardText1.setClickable(AutoRunIsPause);
				MyTools.SetClickableToViewGroup(llFirstWord, AutoRunIsPause);
			}

			if (!gv.objAppData.getSecLangPath().isEmpty()) {
				AutofitTextView tvCardText2 = (AutofitTextView) view.findViewById(R.id.tvCardText2);
				LinearLayout llSecondWord = (LinearLayout) view.findViewById(R.id.llSecondWord);
				tvCardText2.setClickable(AutoRunIsPause);
				MyTools.SetClickableToViewGroup(llSecondWord, AutoRunIsPause);
			}
		}
	}

	public Handler mHandler;
	public MediaPlayer.OnCompletionListener Speech1_CompletionListenerB = null;
	public MediaPlayer.OnCompletionListener Speech2_CompletionListenerB = null;
	public MediaPlayer.OnErrorListener Speech1_OnErrorListenerB = null;
	public MediaPlayer.OnErrorListener Speech2_OnErrorListenerB = null;

	public EcoGalleryAdapterView.OnItemSelectedListener GallerySelected_Pro = null;
	public ImageButton ibtnAutoRun = null;

	public boolean isForceAutoRunNext = false;

	/* 是否讓電影卡有單一文字音檔也可自動往下走 */
	public boolean isForceAutoRunSpeech2 = false;

	/**
	 * Maps a finished step to the next delayed action. Trace for a card with two languages:
	 * NextPage posts Speech1 at 1000 ms. Its completion posts Speech2 at 1000 ms, then Fun0 at 300
	 * ms, then Fun1 at 100 ms, then Next at AutoRunNextPageDelayTime. End matches no case.
	 */
	public void AutoRun(AutoRunStep now) {
		gallery.isEnabled = AutoRunIsPause;
		if (AutoRunIsPause) {
			return;
		}

		// One-shot override: whatever the step, the next call goes straight to Next after 3000 ms
		// and then clears the flag.
		if(isForceAutoRunNext){
			isForceAutoRunNext = false;
			DelayRun(AutoRunWhich.Next, 3000);
			return;
		}

		switch (now) {
		case NextPage:
			DelayRun(AutoRunWhich.Speech1, 1000);
			break;
		case FirstSpeechCompleted:
			// With no second-language path, the second speech is skipped unless
			// isForceAutoRunSpeech2 is set.
			if (gv.objAppData.getSecLangPath().isEmpty()
						&& !isForceAutoRunSpeech2) {
				DelayRun(AutoRunWhich.Fun0, 300);
			} else {
				DelayRun(AutoRunWhich.Speech2, 1000);
			}
			break;
		case SecondSpeechCompleted:
			DelayRun(AutoRunWhich.Fun0, 300);
			break;
		case Fun0Completed:
			DelayRun(AutoRunWhich.Fun1, 100);
			break;
		case Fun1Completed:
			DelayRun(AutoRunWhich.Next, AutoRunNextPageDelayTime);
			break;
		}
	}

	/* 不要用while的方式來暫停 */
	public void DelayRun(final AutoRunWhich which, long milliseconds) {
		// The pause flag is checked again when the runnable fires, because a pause can happen
		// between posting and running.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!AutoRunIsPause) {
					switch (which) {
					case Speech1:
						ibtnCardSpeech1.performClick();
						break;
					case Speech2:
						ibtnCardSpeech2.performClick();
						break;
					case Fun0:
						ImageButton ibFun0 = (ImageButton) gallery.getSelectedView().findViewById(R.id.ibFun0);
						// A Fun button that is disabled for auto-run or not visible is reported as
						// completed at once, so the chain keeps moving.
						if (!isFun0SupportAutoRun || ibFun0.getVisibility() != View.VISIBLE) {
							AutoRun(AutoRunStep.Fun0Completed);
						} else {
							ibFun0.performClick();
						}
						break;
					case Fun1:
						ImageButton ibFun1 = (ImageButton) gallery.getSelectedView().findViewById(R.id.ibFun1);
						if (!isFun1SupportAutoRun || ibFun1.getVisibility() != View.VISIBLE) {
							AutoRun(AutoRunStep.Fun1Completed);
						} else {
							ibFun1.performClick();
						}
						break;
					case Next:
						// Stops only when looping is off and the last card is selected. For
						// example, with 10 cards and position 9, it clicks the auto-run button to
						// pause. Otherwise the next button changes the selection, and the
						// selection listener starts the next card.
						if (!autorun_loop_mode && gallery.getSelectedItemPosition()>=GetTotalCards()-1) {
							//點下暫停
							ibtnAutoRun.performClick();
						} else {
							ibtnNext.performClick();
						}
						break;
					}
					AutoRunRunButtonClick = false;
				}
			}
		}, milliseconds);
	}
	/**
	 * Defaults to true, so by default the last-card stop above never happens.
	 */
	public boolean autorun_loop_mode = true;
	public enum AutoRunWhich {
		Next, Speech1, Speech2, Fun0, Fun1
	};

	public enum AutoRunStep {
		NextPage, FirstSpeechCompleted, SecondSpeechCompleted, Fun0Completed, Fun1Completed, End
	};

	@Override
	public void onPause() {
		// Pauses by clicking the auto-run button, which clears queued steps and stops speech
		// before the activity goes to the background.
		if (AutoRunMode && !AutoRunIsPause) {
			ibtnAutoRun.performClick();
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Pending steps are removed before the handler is released, so none runs after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;

		super.onDestroy();
	}

	@Override
	public void SaveData() {
		// In auto-run mode the base class save is skipped entirely.
		if (!AutoRunMode) {
			super.SaveData();
		}
	}


}
