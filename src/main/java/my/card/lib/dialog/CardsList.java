/*
 * Shows every card in a full-screen translucent grid, tinted by each card's progress. The adapter
 * loads the card list lazily, and for each cell picks a background from gv.vm_card's state and
 * loads the card image from assets. Grid taps are passed to OnItemClickListener as positions, and
 * tapping llMainMenu closes the dialog.
 */
package my.card.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;
import my.card.lib.ui.SquareFrameLayout;

public class CardsList
{
	private OnItemClickListener onItemClickListener;
	public Dialog mDialog;
	public GridView gvCards;
    /**
     * Left as null, it is filled from resources when the adapter is built. A caller can assign it
     * before ShowDialog to show a different list.
     */
    public String[] aryCardData = null;
	Context mContext;
	GlobalVariable gv;
	
	public static interface OnItemClickListener{public void onItemClick(int Position);}
	
	public CardsList(Context context)
	{
		mContext = context;
		gv = ((GlobalVariable) mContext.getApplicationContext());
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.onItemClickListener = listener;}
	
	/**
	 * Only valid after ShowDialog has created mDialog.
	 */
	public void CancelDialog()
	{
		mDialog.cancel();
	}
	
    public void ShowDialog()
    { 
        mDialog = new Dialog(mContext,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
               
        mDialog.setContentView(R.layout.act_coll3); 

        // Removes the dimming so the screen behind the translucent dialog stays at full
        // brightness.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);       
         
        LinearLayout llMainMenu = (LinearLayout) mDialog.findViewById(R.id.llMainMenu);
        gvCards = (GridView) mDialog.findViewById(R.id.gvCards);

        gvCards.setAdapter(new GridViewAdapter(mContext));
          
        gvCards.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(onItemClickListener != null) onItemClickListener.onItemClick(position);}
		});
        
        llMainMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {mDialog.cancel();}
		});
        
         mDialog.show();
    }

    public class GridViewAdapter extends BaseAdapter
    {
        Context mContext;
        public GridViewAdapter(Context context)
        {
            mContext = context;
            // Loads the list only once per instance, using the same resource choice as
            // VM_Card2.GetVMCardFinishCount.
            if (aryCardData == null)
            {
                if (gv.Cards_Data_Array_ResId == 0){
                        aryCardData = mContext.getResources().getStringArray(R.array.cards_data);}
                else{
                        aryCardData = mContext.getResources().getStringArray(gv.Cards_Data_Array_ResId);}
            }
        }

        public int getCount() { return aryCardData.length;	}

        /**
         * Items are identified only by position; callers receive the position, not card data.
         */
        public Object getItem(int position) { return position;}

        public long getItemId(int position) {return position;}

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;

            // Recycled views are reused, so every field below must be reset on each bind.
            if (convertView == null) { view = View.inflate(mContext, R.layout.coll_item, null); }

            try
            {   
                SquareFrameLayout sflItem = (SquareFrameLayout) view.findViewById(R.id.sflItem);
                
                String strCardName = gv.objAppData.getCardName(aryCardData, position, true);
         
                ImageView ivObjectSamll = (ImageView) view.findViewById(R.id.ivObjectSamll);
                
                // The background shows progress: bg_3 for Org, bg_2 for GrayScale, bg for Black.
                switch(gv.vm_card.GetCardState(strCardName))
                {
                    case Org:{sflItem.setBackgroundResource(R.drawable.cardslist_item_bg_3); break;}
                    case GrayScale:{sflItem.setBackgroundResource(R.drawable.cardslist_item_bg_2); break;}
                    case Black:{sflItem.setBackgroundResource(R.drawable.cardslist_item_bg); break;}
                }
                
                String[] aryRowData = aryCardData[position].split("\\|");
                
                // The first '|'-separated field of a card row is the image file name under
                // <CateID>/images/cards_a/.
                ivObjectSamll.setImageBitmap(MyTools.getBitmapFromAsset(mContext,gv.CateID + "/images/cards_a/" + aryRowData[0] + ".png" ));
                // In VisualMemory mode the image is also tinted by progress. In Normal mode it is
                // shown as loaded.
                if(gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory){
                        	gv.vm_card.SetCardImage(ivObjectSamll, strCardName);}
            }
            catch (Exception ex) { ex.printStackTrace(); }

            return view;
        }
    }

}
