/*
 * Shows a full-screen list of drawing-line styles to pick from. Each row draws one style in the
 * given line colour, and the row matching the line number passed in gets a framed background. A
 * tap records the position, redraws the list and reports onLineSelected without closing. Closing
 * through the close button or a normal cancel reports onClosed through the cancel listener.
 */
package my.card.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

public class LinePickerDialog {
	
	GlobalVariable gv;
	/**
	 * iLineItemNo is the row to highlight and mLineColor the colour used to draw every row, both
	 * fixed at construction.
	 */
	int iLineItemNo, mLineColor;
	ListView lvLineStyle;
	Context mContext;
	ImageView ivDlg_Close;
	public Dialog mDialog;
	/**
	 * Kept on the instance, so a later ShowDialog on the same object scrolls back to the last
	 * tapped row.
	 */
	int keepSelectedPos = 0;
	private OnLinePickerDialogListener onLinePickerDialogListener;
	
	public static interface OnLinePickerDialogListener{
		public void onLineSelected(int SelectedIndex);
		public void onClosed(); }
	
	public LinePickerDialog(Context context, int LineItemNo, int LineColor)
	{
		mContext = context;
		iLineItemNo = LineItemNo;
		mLineColor = LineColor;
		gv = ((GlobalVariable) mContext.getApplicationContext());
	}
	public void setOnLinePickerDialogListener(OnLinePickerDialogListener listener){
        this.onLinePickerDialogListener = listener;}
	
	public void CancelDialog(){
		mDialog.cancel();}
	
 	public void ShowDialog()
    { 
        mDialog = new Dialog(mContext,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        
        Window window = mDialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);  
        // Cancelable, so back presses also go through the cancel listener and report onClosed.
        mDialog.setCancelable(true);
        
        mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mDialog.setContentView(R.layout.dlg_line_picker); 

        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        ivDlg_Close = (ImageView) mDialog.findViewById(R.id.ivDlg_Close);
        MyTools.addClickEffectToImageView(ivDlg_Close);
        ivDlg_Close.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Plays the press sound, then cancels, which triggers the cancel listener and its
				// onClosed callback.
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				mDialog.cancel(); }
		});
        
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(onLinePickerDialogListener != null) onLinePickerDialogListener.onClosed();}
		});
        
        lvLineStyle = (ListView) mDialog.findViewById(R.id.lvLineStyle);
        lvLineStyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				keepSelectedPos = position;
				((BaseAdapter)lvLineStyle.getAdapter()).notifyDataSetChanged();
				if(onLinePickerDialogListener != null) onLinePickerDialogListener.onLineSelected(position);
				
			}
		});
        
        lvLineStyle.setAdapter(new LineItemCustomAdapter(mContext));
        // Each ShowDialog builds a new Dialog and adapter, then scrolls to the remembered
        // position.
        lvLineStyle.setSelection(keepSelectedPos);
        mDialog.show();}
 	
 	public class LineItemCustomAdapter extends BaseAdapter
	 {
		Context mContext;
		public LineItemCustomAdapter(Context context)
		{
			mContext = context;
		}

		/**
		 * The row count comes from objAppData, so rows 0 to count-1 map to its line styles.
		 */
		public int getCount() {
			return gv.objAppData.getDrawViewPaintLineCount();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on every call and convertView is not reused, so no state
			// carries over between rows.
			View vw = inflater.inflate(R.layout.item_line_picker, null);
			
			ImageView ivLine = (ImageView) vw
					.findViewById(R.id.ivLine);
			
			ivLine.setImageDrawable(gv.objAppData.getDrawViewPaintLineDrawable(position, mLineColor));
			
			LinearLayout llLineItem = (LinearLayout) vw
					.findViewById(R.id.llLineItem);
			
			// Only the row equal to the line number from the constructor gets the box_r2 frame.
			// Other rows keep the layout's default background.
			if(position == iLineItemNo)
			{
				llLineItem.setBackgroundResource(R.drawable.box_r2);
			}

			return vw;
		}
	 }
}
