/*
 * Shows a full-screen list of speech languages for card text 1 or 2 and reports the tapped row to
 * a listener. The constructor stores which text (1 or 2) is being picked, ShowDialog builds the
 * dialog and seeds the highlighted row from stored app data, and the inner adapter draws one row
 * per language name plus, for text 2 only, a leading empty row. The selected position lives in
 * keepSelectedPos, which the click handler writes and the adapter reads to decide which row shows
 * the speech icon. Cancelling, whether by back, the close icon or CancelDialog, calls onClosed.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.ui.AutofitTextView;

public class PickSpeechLangDialog {
	public Dialog mDialog;
	Context mContext;
	GlobalVariable gv;
	ImageView ivDlg_Close;
	ListView lvLangs;
	/**
	 * List position of the highlighted row; -1 means not yet seeded, so ShowDialog reads it from
	 * app data only on the first show and later shows keep the last tapped row.
	 */
	public int keepSelectedPos=-1;
	/**
	 * 1 or 2; chooses both the stored index that seeds the selection and whether the list gets the
	 * extra empty row.
	 */
	int iSpeechLangNo=1;
    public interface OnSpeechLangDialogListener {
        public void onLangSelected(int nItemIndex);
        public void onClosed();
    }
	private OnSpeechLangDialogListener onSpeechLangListener=null;
	public void setOnSpeechLangDialogListener(OnSpeechLangDialogListener listener)
	{
        this.onSpeechLangListener = listener;
	}
	
	
	public PickSpeechLangDialog(Context context,int iNo)
	{
		mContext=context;
		iSpeechLangNo=iNo;
		gv=(GlobalVariable)context.getApplicationContext();
	}
	/**
	 * Only valid after ShowDialog, because mDialog is created there.
	 */
	public void CancelDialog()
	{
		mDialog.cancel();
	}	
	public void ShowDialog()
	{
		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
		mDialog.setCancelable(true);
		mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mDialog.setContentView(R.layout.dlg_speech_langs);

		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		ivDlg_Close=(ImageView)mDialog.findViewById(R.id.ivDlg_Close);
		ivDlg_Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				mDialog.cancel();
			}
		});			
		
	    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
	            if (onSpeechLangListener != null){
	            	onSpeechLangListener.onClosed();
	            } 
			} 
	    });
	    // Text 2's list is shifted by the empty row at position 0, so a stored index of 3 is shown
	    // at position 4; text 1 has no shift.
	    if(keepSelectedPos==-1)
	    {
			if(iSpeechLangNo==1){
				keepSelectedPos=gv.objAppData.getCardText1LangIdx();
			}else if(iSpeechLangNo==2){
				keepSelectedPos=gv.objAppData.getCardText2LangIdx()+1;
			}	    	
	    }
		
		lvLangs=(ListView)mDialog.findViewById(R.id.lvLangs);
		lvLangs.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Tapping only moves the highlight and notifies the listener; the dialog stays
				// open. The listener receives the raw list position, so for text 2 position 0 is
				// the empty choice and real languages start at 1.
				keepSelectedPos=position;
				
				((BaseAdapter)lvLangs.getAdapter()).notifyDataSetChanged();
				
	            if (onSpeechLangListener != null){
	            	onSpeechLangListener.onLangSelected(position);
	            }
			}
			});	
		// Scrolls so the seeded row is visible on open.
		lvLangs.setAdapter(new SpeechLangCustomAdapter(mContext));
	    lvLangs.setSelection(keepSelectedPos);	
	    
		mDialog.show();
	}
	public class SpeechLangCustomAdapter extends BaseAdapter {
		Context mContext;
		String[] aryLangNames;
		String[] aryLangPaths;
		boolean EmptyItemEnabled=false;
		public SpeechLangCustomAdapter(Context context) {
			mContext=context;
			aryLangNames=context.getResources().getStringArray(R.array.SpeechLangNames);
			aryLangPaths=context.getResources().getStringArray(R.array.SpeechLangPaths);
			
	    	// Only text 2 can be set to no language, so only its list gets the extra row.
	    	if (PickSpeechLangDialog.this.iSpeechLangNo == 2)
	    	{
	    		EmptyItemEnabled=true;
	    	}
		}
	    @Override
	    public int getCount() {
	        // Example: with 5 names, text 1 shows 5 rows and text 2 shows 6.
	        return aryLangNames.length+(EmptyItemEnabled?1:0);
	    }

	    @Override
	    public Object getItem(int position) {
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return 0;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	         
	        // A new row is inflated on every call and convertView is not reused, so each row
	        // starts from its layout's defaults.
	        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        if(PickSpeechLangDialog.this.iSpeechLangNo==1){
	            convertView = inflater.inflate(R.layout.item_speech_lang1, null);
	        }else if(PickSpeechLangDialog.this.iSpeechLangNo==2){
	        	if(EmptyItemEnabled && position==0){
	                convertView = inflater.inflate(R.layout.item_speech_lang0, null);
	        	}else{
	                convertView = inflater.inflate(R.layout.item_speech_lang2, null);
	        	}
	        }	         
	        // 레이아웃이 inflate 되었으니 이제 내용을 채운다
	        
	        AutofitTextView label=(AutofitTextView)convertView.findViewById(R.id.tvLangText);
	        ImageView ivLangSpeech=(ImageView)convertView.findViewById(R.id.ivLangSpeech);
			MyTools.SetImageViewToOrg(ivLangSpeech);
			
			// With the empty row present, names are read one index back: position 1 shows name 0.
			if(EmptyItemEnabled){
				if(position==0){
			        label.setText(mContext.getResources().getString(R.string.PickEmptyLang));
		        	MyTools.SetImageViewToGrayscale(ivLangSpeech);
				}else{
		        	label.setText(aryLangNames[position-1]);
				}
			}else{
		        label.setText(aryLangNames[position]);
			}
			
			// Only the row matching keepSelectedPos shows its icon; INVISIBLE keeps the icon's
			// space so row text does not shift.
			if(keepSelectedPos==position){
				ivLangSpeech.setVisibility(View.VISIBLE);
			}else{
				ivLangSpeech.setVisibility(View.INVISIBLE);
			}
	        return convertView;
	    }
	}	 
}
