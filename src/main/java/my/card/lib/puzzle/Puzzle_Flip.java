/*
 * Shows a picture puzzle in which each part of a target card's picture scrolls in its own endless
 * gallery, plus a word gallery in mode 5, and reports when the player has lined every gallery up.
 * Start or Start2 stores the card data. Init then builds the layout for PuzzleMode, GenPuzzleData
 * picks PuzzleImagesCount card indices per gallery, and the adapters crop each card image to that
 * gallery's quarter or half. Each gallery opens at a random offset. Once the view is attached,
 * CheckPuzzle polls every half second until all galleries rest on index 0 of their data for three
 * checks in a row, then PuzzleFinish hides the border and lines and calls onSuccess.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import my.card.lib.EcoGallery.EcoGallery;
import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;
import my.card.lib.ui.AutofitTextView;
import my.card.lib.ui.MyGallery2;

public class Puzzle_Flip extends LinearLayout { 

	Puzzle_Layout plRoot;
	/**
	 * Used in the background drawable name built in ViewAdapter_x4.getView, e.g. "b" with 4 boxes
	 * and gallery 2 gives card_bg_b_px4_2.
	 */
	String ColorCode = "b";
	public int TargetNo = 0;
	public String CardName = "";
	public int OrgCardIdx = 0;
	public String TargetType = "a";
	/**
	 * Pieces each gallery cycles through; positions are taken modulo this value, and index 0 of
	 * each gallery's data row is the aligned position.
	 */
	public int PuzzleImagesCount = 6;
	/**
	 * Init overwrites this and PuzzleWordBoxs for modes 2, 4 and 5.
	 */
	public int PuzzleBoxs = 4;
	public int PuzzleWordBoxs = 1 ;
    public boolean isTouch = false;
    public boolean isPlaySound2Only = false;
	OnPuzzleListener mOnPuzzleListener;

    public String FirstSpeechFilePath = "";
    public String SecSpeechFilePath = "";

	MyGallery2[] objGallery = null;

    String[] aryCardsData = null;
    Integer[][] aryPuzzleData = null;
    Integer[] aryPuzzleRandom = null;

    private Handler handlerCheckPuzzle = new Handler();
    /**
     * Consecutive aligned checks still needed before the puzzle counts as solved; CheckPuzzle
     * counts it down and resets it to 3 when a gallery is touched or out of line.
     */
    int DetectTimes = 3;
	/**
	 * 2 gives two halves, 4 gives four quarters, 5 gives four quarters plus a word gallery; Init
	 * sets up galleries only for these values.
	 */
	public int PuzzleMode = 4;

    GlobalVariable gv; 
    private Context mContext;   
    public LinearLayout llPuzzleRoot;

    public Puzzle_Flip(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        gv = (GlobalVariable)context.getApplicationContext();        
    }
    
	/**
	 * Sets TargetNo and OrgCardIdx to the same index and looks up the name used for the visual
	 * memory check; a null or empty targetType keeps the current one. Nothing is built when the
	 * card data is null; otherwise onReady follows 500 ms after building.
	 */
	public void Start(String[] CardDatas, int targetNo, String targetType) {
		aryCardsData = CardDatas;
		TargetNo = targetNo;
		OrgCardIdx = targetNo;
        CardName = gv.objAppData.getCardName(null, TargetNo, true);
		TargetType = (targetType==null || targetType.isEmpty()) ? TargetType : targetType;


		if (mContext == null || aryCardsData == null) return; 
		
		Init();
		ProcEvent();

        new Handler().postDelayed(AutoFlip,500);
    }

    public String[] aryWordData = null;

    /**
     * Like Start, but onSuccess reports orgCardIdx instead of targetNo, and CardName is not looked
     * up, so it keeps its earlier value.
     */
    public void Start2(String[] CardDatas, int targetNo, String targetType, int orgCardIdx) {
        OrgCardIdx = orgCardIdx;
        aryCardsData = CardDatas;
        TargetNo = targetNo;
        TargetType = (targetType==null || targetType.isEmpty()) ? TargetType : targetType;

        if (mContext == null || aryCardsData == null) return;

        Init();
        ProcEvent();

        new Handler().postDelayed(AutoFlip,500);
    }
    
	private void Init(){
		// Each case sizes the gallery, data and random arrays to image boxes plus word boxes and
		// binds the galleries from the inflated layout.
		switch(PuzzleMode){
		case 2:
			PuzzleBoxs = 2;
			PuzzleWordBoxs = 0;
			objGallery = new MyGallery2[PuzzleBoxs];
			aryPuzzleData = new Integer[PuzzleBoxs][];
			aryPuzzleRandom = new Integer[PuzzleBoxs];
	        llPuzzleRoot = (LinearLayout) View.inflate(mContext,R.layout.puzzle_main_x2, null);
	        objGallery[0] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery00);
	        objGallery[1] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery01);
	        break;
	        
		case 4:
			PuzzleBoxs = 4;
			PuzzleWordBoxs = 0;
			objGallery = new MyGallery2[PuzzleBoxs];
			aryPuzzleData = new Integer[PuzzleBoxs][];
			aryPuzzleRandom = new Integer[PuzzleBoxs];
	        llPuzzleRoot = (LinearLayout) View.inflate(mContext,R.layout.puzzle_main_x4, null);
	        objGallery[0] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery00);
	        objGallery[1] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery01);
	        objGallery[2] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery10);
	        objGallery[3] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery11);
			break;

        case 5:
            PuzzleBoxs = 4;
            PuzzleWordBoxs = 1;
            objGallery = new MyGallery2[PuzzleBoxs + PuzzleWordBoxs];
            aryPuzzleData = new Integer[PuzzleBoxs + PuzzleWordBoxs][];
            aryPuzzleRandom = new Integer[PuzzleBoxs + PuzzleWordBoxs];
            llPuzzleRoot = (LinearLayout) View.inflate(mContext,R.layout.puzzle_main_x5, null);
            objGallery[0] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery00);
            objGallery[1] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery01);
            objGallery[2] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery10);
            objGallery[3] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery11);
            objGallery[4] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGalleryWord);
            break;
		}

        int GallerySpace = MyTools.GetPixFromDipResource(getContext(),R.dimen.PuzzleGallerySpace);
		for(int i=0;i<PuzzleBoxs + PuzzleWordBoxs;i++){
			objGallery[i].setTag(R.integer.Tag_GalleryIdx,i);
			objGallery[i].setUnselectedAlpha(1f);
			objGallery[i].setSpacing(GallerySpace);
		}
		
        // Clears the shared finished flag on the application object for this new puzzle.
        gv.PuzzleFinish = false;
        llPuzzleRoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        addView(llPuzzleRoot);

        // Must run before the adapters are attached, since their getView reads aryPuzzleData.
        GenPuzzleData();
		// Only image galleries get ViewAdapter_x4; in mode 5 the gallery at index PuzzleBoxs gets
		// the WordAdapter.
		for(int i=0;i<PuzzleBoxs;i++){
            objGallery[i].setAdapter(new ViewAdapter_x4(mContext,i));
            objGallery[i].setCallbackDuringFling(false);
		}

        if (PuzzleWordBoxs > 0) {
            objGallery[PuzzleBoxs].setAdapter(new WordAdapter(mContext,PuzzleBoxs));
            objGallery[PuzzleBoxs].setCallbackDuringFling(false);
        }

        // Start each gallery at a random offset so the puzzle is scrambled
        aryPuzzleRandom = MyTools.GetRandomCount(0, PuzzleImagesCount-1, aryPuzzleRandom.length,null);
        for(int i=0;i<objGallery.length;i++){
            // 1073741823 is half of Integer.MAX_VALUE, leaving room to scroll both ways. It leaves
            // remainder 3 modulo 6, so with six pieces a random value r starts on data index (3 -
            // r) mod 6: r = 1 starts on index 2, and r = 3 starts already aligned.
            objGallery[i].setSelection(1073741823 - aryPuzzleRandom[i]);
        }
    }

    /**
     * Builds one row of card indices per gallery. Rows for the first PuzzleBoxs - 1 image
     * galleries come from GetRandomCount2 with TargetNo as check list. Indices present in all of
     * those rows form SharedList, which is passed when the last image row is drawn, and a word row
     * follows when there is a word box.
     */
    private void GenPuzzleData(){
        int[] Dimensions = {PuzzleBoxs + PuzzleWordBoxs,PuzzleImagesCount};
        // Gives a galleries by PuzzleImagesCount array, but each row is replaced below by the
        // list's own array.
        aryPuzzleData = (Integer[][]) Array.newInstance(Integer.class, Dimensions);

        //产生候选数组       List
        List<List> list = new ArrayList(PuzzleBoxs + PuzzleWordBoxs);
        for (int i=0;i<PuzzleBoxs - 1;i++){
            int[] aryCheckList = {TargetNo};
            list.add(MyTools.GetRandomCount2(0, aryCardsData.length - 1, PuzzleImagesCount,aryCheckList,null));
        }

        //产生共享Items
        ArrayList<Integer> SharedList = new ArrayList<Integer>();
        // An index in row 0 counts once for row 0 and once for each later row holding it, so it is
        // shared only when found in all PuzzleBoxs - 1 rows. In mode 2 there is a single row, so
        // SharedCount starts at 1 = PuzzleBoxs - 1 and all of row 0 is shared.
        for(int i=0;i<list.get(0).size();i++){
            Integer CardIdx = (Integer)list.get(0).get(i);
            int SharedCount = 1;
            for(int j=1;j<PuzzleBoxs - 1;j++){
                if(list.get(j).contains(CardIdx)){
                    SharedCount++;
                }
            }
            if (SharedCount == PuzzleBoxs - 1) SharedList.add(CardIdx);
        }

        //最后产生主Item
        int[] aryCheckList2 = {TargetNo};
        list.add(MyTools.GetRandomCount2(0, aryCardsData.length - 1, PuzzleImagesCount,aryCheckList2,SharedList));

        //产生Word Box
        if(PuzzleWordBoxs>0){
            int[] aryCheckList3 = {TargetNo};
            list.add(MyTools.GetRandomCount2(0, aryCardsData.length - 1, PuzzleImagesCount,aryCheckList3,null));
        }

        for(int i=0;i<PuzzleBoxs + PuzzleWordBoxs;i++) {
            // Row order matches gallery indices: image rows 0 to PuzzleBoxs - 1, then the word
            // row.
            aryPuzzleData[i] = (Integer[]) list.get(i).toArray(new Integer[list.get(i).size()]);
        }
    }

    /**
     * onSuccess gets OrgCardIdx when the puzzle is solved; onReady comes from AutoFlip 500 ms
     * after Start or Start2 builds the puzzle.
     */
    public interface OnPuzzleListener {
		void onSuccess(int CardIdx);
        void onReady();
	}

	public void setOnPuzzleListener(OnPuzzleListener _OnPuzzleListener){
		mOnPuzzleListener = _OnPuzzleListener;
	}


    View.OnClickListener SpeechClick;
    private void ProcEvent(){
        // Attached to the word and speaker views, whose tag holds the card file name. With tag
        // Cat, CateID c and FirstSpeechFilePath s the path is c/s/cat.mp3, or it uses
        // SecSpeechFilePath when isPlaySound2Only is set. Any exception shows the same error
        // dialog.
        SpeechClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String CardName = ((String)v.getTag()).toLowerCase();
                    String FullPath = isPlaySound2Only ?
                            gv.CateID + "/" + SecSpeechFilePath +  "/" + CardName + ".mp3" :
                            gv.CateID + "/" + FirstSpeechFilePath +  "/" + CardName + ".mp3";

                    gv.mSoundManager.playSound2(mContext,FullPath);
                    PlaySpeechAnim();
                } catch (Exception e) {
                    MyTools.ShowDialog1(getContext(), "Error", "File not found!");
                }
            }
        };
    }

    /**
     * Fill before and not after returns the icon to its normal look when the fade ends.
     * objGallery[4] exists only in mode 5, which is the only mode whose views carry SpeechClick.
     */
    void PlaySpeechAnim(){
        Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        myFadeOutAnimation.setFillEnabled(true);
        myFadeOutAnimation.setFillBefore(true);
        myFadeOutAnimation.setFillAfter(false);
        ((ImageView)(objGallery[4].getSelectedView().findViewById(R.id.ivSpeaker))).startAnimation(myFadeOutAnimation);
    }


    private Runnable AutoFlip = new Runnable() {
        @Override
        public void run() {
            // Only mode 5 has a word gallery to flip; onReady is sent in every mode.
            if(PuzzleMode ==5) objGallery[4].AutoFlip(true, 5800);
            if(mOnPuzzleListener!=null) mOnPuzzleListener.onReady();
        }
    };

	private void PuzzleFinish(){
        // Mode 5 has no case in the switch below, so only its border is hidden.
        llPuzzleRoot.findViewById(R.id.llPuzzleBorder).setVisibility(View.GONE);

        switch(PuzzleMode){
            case 4:
                llPuzzleRoot.findViewById(R.id.llVLine).setVisibility(View.INVISIBLE);
                llPuzzleRoot.findViewById(R.id.llHLine).setVisibility(View.INVISIBLE);
                break;
            case 2:
                llPuzzleRoot.findViewById(R.id.llHLine).setVisibility(View.INVISIBLE);
                break;
        }

        for(int i=0;i<objGallery.length;i++){
            // Covers the word gallery too, and happens before onSuccess is called.
            objGallery[i].isEnabled = false;
        }
        if (mOnPuzzleListener!=null) mOnPuzzleListener.onSuccess(OrgCardIdx);
	}	
	
	public void onPause(){
	}

	// Polls the galleries; the puzzle counts as solved once all pieces stay aligned for several checks
	private Runnable CheckPuzzle = new Runnable() {
	    public void run() {
            // isReady resets on a misaligned gallery, so it reaches the total only when every
            // gallery sits on a position that is a multiple of PuzzleImagesCount; a touched
            // gallery restarts the count at once.
            int isReady = 0;
            for(int i=0;i<objGallery.length;i++){
                if (objGallery[i].isTouching){
                    handlerCheckPuzzle.postDelayed(CheckPuzzle,500);
                    DetectTimes = 3;
                    return;
                }else{
                    if (objGallery[i].getSelectedItemPosition() % PuzzleImagesCount == 0){
                        isReady++;
                    }else{
                        isReady = 0;
                    }
                }
            }
            // With DetectTimes at 3, aligned checks at 0, 500 and 1000 ms take it to 2, 1 and 0,
            // and only the last calls PuzzleFinish, posting no further check.
            if (isReady == PuzzleBoxs + PuzzleWordBoxs){
                DetectTimes--;
                if(DetectTimes == 0){
                    PuzzleFinish();
                }else{
                    handlerCheckPuzzle.postDelayed(CheckPuzzle,500);
                }
            }else{
                handlerCheckPuzzle.postDelayed(CheckPuzzle,500);
                DetectTimes = 3;
            }
	    }
    };

    @Override
    protected void onAttachedToWindow() {
        // Polling starts only if Start or Start2 stored card data before attach; the first check
        // runs after one second.
        if (aryCardsData != null) handlerCheckPuzzle.postDelayed(CheckPuzzle,1000);
        Log.d("onAttachedToWindow","onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null token removes every pending post on this handler, so no CheckPuzzle runs after
        // detach.
        handlerCheckPuzzle.removeCallbacksAndMessages(null);
        Log.d("onDetachedFromWindow","onDetachedFromWindow");
    }

	/**
	 * Endless adapter for one image gallery: each position maps to one of PuzzleImagesCount card
	 * indices in this gallery's data row and shows that card cropped to the gallery's part of the
	 * picture.
	 */
	public class ViewAdapter_x4 extends BaseAdapter {

		private Context mContext;
		public int GalleryIdx = 0;
		
		public ViewAdapter_x4(Context _context,int galleryIdx) {
			mContext = _context;
			GalleryIdx = galleryIdx;
		};
		
		@Override
		public int getCount() {
			// Integer.MAX_VALUE items make the gallery look endless; the card shown repeats every
			// PuzzleImagesCount positions.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A negative position is shifted by one cycle before the modulo; with 6 pieces,
			// position 14 maps to index 2 and -1 maps to 5.
			int IdxBaseOnZero = position < 0 ? position + PuzzleImagesCount : position;
			int PosIndex = IdxBaseOnZero % PuzzleImagesCount;

            Bitmap the_pic = null;
			if (convertView == null) {
				// Each gallery has its own item layout, e.g. mode 4 gallery 2 inflates
				// puzzle_image_p_x4_2; recycled views come from the same gallery, so they share
				// it.
				String LayoutName = "puzzle_image_p_x" + PuzzleBoxs + "_" + GalleryIdx;

				int layoutId = MyTools.getResourceIdByName(mContext, "layout", LayoutName);
				convertView = View.inflate(mContext,layoutId,null);
				convertView.setLayoutParams(new EcoGallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
			Puzzle_ImageView pi = (Puzzle_ImageView) convertView.findViewById(R.id.ivPuzzleImage);
			try {
                //Set BackGround Color
                convertView.findViewById(R.id.PuzzleImageBg).setBackgroundResource(MyTools.getResourceIdByName(mContext,"drawable","card_bg_" + ColorCode + "_px" + PuzzleBoxs + "_" + GalleryIdx));

				//取得真实的卡片编号
				int CardIdx = aryPuzzleData[GalleryIdx][PosIndex];
				// The file name is the first |-separated field of the card's data string, read
				// from CateID/images/cards_<TargetType>/<name>.png in assets.
				String CardImageFile = aryCardsData[CardIdx].split("\\|")[0];
                String CompleteFn = gv.CateID + "/images/cards_" + TargetType + "/" + CardImageFile + ".png";
				the_pic = MyTools.getBitmapFromAsset(Puzzle_Flip.this.getContext(), CompleteFn);

                //set ImageData
                int px = MyTools.GetPixFromDipResource(mContext, R.dimen.Puzzle_Padding);
                int Original_Width = the_pic.getWidth();
                int Original_HalfWidth = the_pic.getWidth() / 2;
                int Original_HalfHeight = the_pic.getHeight() / 2;
                // Galleries 0 to 3 take the top-left, top-right, bottom-left and bottom-right
                // quarters; in mode 2, galleries 0 and 1 take the top and bottom halves at full
                // width. px trims each piece: a 200x300 image with px 4 gives gallery 3 a 96x146
                // crop starting at 104,154.
                switch(GalleryIdx){
                    case 0: //左上角
                        if (PuzzleMode == 2){
                            the_pic = Bitmap.createBitmap(the_pic, 0, 0,Original_Width - px,Original_HalfHeight - px);
                            pi.Coordinate = "0";
                        }else{
                            the_pic = Bitmap.createBitmap(the_pic, 0, 0, Original_HalfWidth - px, Original_HalfHeight - px);
                            pi.Coordinate = "00";
                        }
                        break;
                    case 1: //右上角
                        if (PuzzleMode == 2){
                            the_pic = Bitmap.createBitmap(the_pic, 0, Original_HalfHeight + px,Original_Width - px,Original_HalfHeight - px);
                            pi.Coordinate = "1";
                        }else{
                            the_pic = Bitmap.createBitmap(the_pic, Original_HalfWidth + px, 0,Original_HalfWidth - px,Original_HalfHeight - px);
                            pi.Coordinate = "01";
                        }
                        break;
                    case 2: //左下角
                        the_pic = Bitmap.createBitmap(the_pic, 0, Original_HalfHeight + px,Original_HalfWidth - px,Original_HalfHeight - px);
                        pi.Coordinate = "10";
                        break;
                    case 3: //右下角
                        the_pic = Bitmap.createBitmap(the_pic, Original_HalfWidth + px, Original_HalfHeight + px,Original_HalfWidth - px,Original_HalfHeight - px);
                        pi.Coordinate = "11";
                        break;
                }

				// In visual memory mode every piece is blacked out when the target card, this
				// view's CardName field, is Black; the check uses the target's name, not the
				// piece's card.
				pi.setup();
                if( the_pic!=null){
                    pi.setImageBitmap(the_pic);
                    if (gv.vm_card!=null && gv.vm_card.card_mode== VM_Card2.CardMode.VisualMemory && gv.vm_card.GetCardState(CardName) == VM_Card2.CardImageStates.Black){
                        MyTools.SetImageViewToBlack(pi);
                    }
                }
			} catch (IOException e) {
				// A failed asset read is only printed, and the view is returned without a new
				// picture.
				e.printStackTrace();
			}

			return convertView;
		}

	}
	
	/**
	 * Endless adapter for the word gallery: it maps positions to card indices as ViewAdapter_x4
	 * does and shows each card as text with a speaker icon.
	 */
	public class WordAdapter extends BaseAdapter {

		private Context mContext;
		public int GalleryIdx = 0;

		public WordAdapter(Context _context,int galleryIdx) {
			mContext = _context;
			GalleryIdx = galleryIdx;
		};
		
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int IdxBaseOnZero = position < 0 ? position + PuzzleImagesCount : position;
			int PosIndex = IdxBaseOnZero % PuzzleImagesCount;
            int CardIdx = aryPuzzleData[GalleryIdx][PosIndex];
            // This local CardName is the piece's file name, not the target's name held by the
            // field.
            String CardName = aryCardsData[CardIdx].split("\\|")[0];

			if (convertView == null) {
				convertView = View.inflate(mContext,R.layout.puzzle_word,null);
				convertView.setLayoutParams(new EcoGallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
			AutofitTextView atv = (AutofitTextView)convertView.findViewById(R.id.tvPuzzleWordEng);
            ImageView cmd = (ImageView) convertView.findViewById(R.id.ivSpeaker);

            atv.setOnClickListener(SpeechClick);
            cmd.setOnClickListener(SpeechClick);

            // When set, aryWordData is indexed by card index, so it needs an entry for each index
            // drawn for the word row; otherwise the file name is shown.
            atv.setText(aryWordData ==null ? CardName : aryWordData[CardIdx]);
            // The tag, not the shown text, builds the speech path in SpeechClick.
            atv.setTag(CardName);
            cmd.setTag(CardName);
            atv.setSizeToFit();

			return convertView;
		}

	}

}
