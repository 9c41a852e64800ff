/*
 * Arranges Question cards into rows of num cells, 4 by default. getCount and getItem slice
 * mListObject into rows, but rows are built by the adapter's own getView(int), which caches up to
 * five row views and their Viewholder. Updata rebinds every cached row to the current data. Each
 * card's light view carries its Question as a tag and uses the adapter as its touch listener:
 * onTouch darkens the pressed card, clears it if the finger moves away, and on release reports the
 * card to the OnGridItemClickListener. Downloads mapped in urlToImageView are applied as they
 * finish, and OnItemLoadOver fires after twelve of them.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Rotate3D;
import com.garbenor.xiangyu.model.Question;
import com.garbenor.xiehou.view.SquareImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameFateGridAdapter extends UrlImageAdapter<Question> 
	implements View.OnTouchListener,View.OnClickListener
{

	
	// Number of rows, each row holding up to num questions
	@Override
	public int getCount() {
		int count = super.getCount();
		if (count > 0) {
			// Rows are found by rounding up. For example, 10 questions with num 4 give 2 + 1 = 3
			// rows.
			count = count/num+(count%num == 0? 0:1);
		}
		return count;
	}
	@Override
	public void replaceAll(Collection<Question> collection) {
		// A null collection leaves the list empty. Cached rows are not rebound here; Updata does
		// that.
		mListObject.clear();
		if (collection!=null) {
			mListObject.addAll(collection);
		}
	}
	
	public int getIndex(Question question){
		// Returns a 1-based position, so a question not in the list gives 0 because indexOf
		// returns -1.
		return (mListObject.indexOf(question)+1);
	}
	@SuppressWarnings("unchecked")
	@Override
	public Object getItem(int position) {
		
		List<Question> cards = null;
		// With no questions this returns null, and getView(int) then skips binding.
		if (getCount() > 0) {
			int maxIndex = mListObject.size()-1;
			int start_index = position*num ;
			int end_index = num+ start_index -1;
			cards = new ArrayList<Question>();
			if (end_index > maxIndex) {
				end_index = maxIndex;
			}
			// subList's end is exclusive, hence the +1. For example, 10 questions, num 4 and row 2
			// give start 8 and end 11, which is clamped to 9, so subList(8,10). The slice is
			// copied into a new list.
			cards.addAll(mListObject.subList(start_index, end_index+1));
		}
		
		return cards;
	}
	
	HashMap<Rotate3D,ImageView> map=new HashMap<Rotate3D,ImageView>(12);
	HashMap<Rotate3D,Bitmap> mapbitmap=new HashMap<Rotate3D,Bitmap>(12);
	
	@Override
	protected String getUrl(int position) {
		return null;
	}
	
	private float x;
	private float y;
	private View oldView;
	
	
	// Highlights the touched card and reports it on release unless the finger moved away
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_MOVE){
			// A move of more than 8 pixels on either axis from the press point cancels the
			// highlight, so the release that follows reports nothing.
			if((Math.abs(x-event.getX())>8 ||Math.abs(y-event.getY())>8)&&oldView!=null){
				oldView.setBackgroundColor(Color.argb(0, 0, 0, 0));
				oldView=null;
			}
		}else if(event.getAction()==MotionEvent.ACTION_DOWN){
			if(oldView!=null){
				oldView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
			oldView=v;
			// Darkens the pressed card with translucent black (alpha 180) until the finger lifts
			// or moves away.
			oldView.setBackgroundColor(Color.argb(180, 0, 0, 0));
			x=event.getX();
			y=event.getY();
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			if(oldView!=null){
				oldView.setBackgroundColor(Color.argb(0, 0, 0, 0));
				if (onGridItemClickListener!=null) {
					onGridItemClickListener.OnItemClicked((Question)oldView.getTag());
				}
			}
		}
		// Returning false leaves the event unconsumed, so the view's own handling, including its
		// OnClickListener, still runs.
		return false;
	}
	
	/**
	 * Counts downloads applied to a mapped image view. Both the download path and setValue reset
	 * it at twelve and fire LoadOver.
	 */
	private int hasLoadNum=0;
	
	
	private int num=4;
	private OnItemLoadOver onItemLoadOver;
	private float rate=1;
	public GameFateGridAdapter(Context c,LinearLayout root) {
		// The context is kept for inflating rows and decoding card resources.
		this.context=c;
	}
	
	
	private Map<String,ImageView> urlToImageView=new HashMap<String,ImageView>(12);
	
	@Override
	public void onBitmapDownloadSuccess(String url) {
		super.onBitmapDownloadSuccess(url);
		// Only URLs registered in urlToImageView are shown and counted; other downloads only pass
		// through to the superclass.
		if(urlToImageView.containsKey(url)){
			Bitmap bitmap=loadBitmap(url);
			ImageView v=urlToImageView.get(url);
			v.setImageBitmap(bitmap);	
			hasLoadNum++;
			if(hasLoadNum==12){
				hasLoadNum=0;
				if(onItemLoadOver!=null){
					onItemLoadOver.LoadOver();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Each row has exactly four cells, so num must not exceed 4, or setValue's lists.get(i)
	 * throws.
	 */
	class Viewholder{
		List<Holder> lists = new ArrayList<GameFateGridAdapter.Holder>(4);
		
		public Viewholder(View v,float rate) {
			lists.add(new Holder((RelativeLayout) v.findViewById(R.id.one), R.id.dna_1, R.id.light_1));
			lists.add(new Holder((RelativeLayout) v.findViewById(R.id.two), R.id.dna_2, R.id.light_2));
			lists.add(new Holder((RelativeLayout) v.findViewById(R.id.three), R.id.dna_3, R.id.light_3));
			lists.add(new Holder((RelativeLayout) v.findViewById(R.id.four), R.id.dna_4, R.id.light_4));
			for (Holder holder : lists) {
				holder.squareImageView.setRate(rate);
			}
		}
		public void setValue(List<Question> questions) {
			// Binds each question to the cell with the same index and makes that cell visible.
			for(int i=0,max=questions.size()-1;i<=max;i++){
				Question question=questions.get(i);
				Holder holder = lists.get(i);
				// Before the cell is measured its height is 0, so the matrix shifts the image up
				// by the decoded bitmap's full height. In both branches the card picture itself is
				// set as the background resource.
				if (holder.squareImageView.getHeight()==0) {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), question.getPicID());
					Matrix m = new Matrix();
					
					m.postTranslate(0, holder.squareImageView.getHeight()- bitmap.getHeight());
					holder.squareImageView.setImageMatrix(m);
					holder.squareImageView.setBackgroundResource(question.getPicID());
				}else {
					holder.squareImageView.setBackgroundResource(question.getPicID());
				}
				// The question keeps a reference to the cell's image view, and the light view's
				// tag is what onTouch reports.
				question.setImageView(holder.squareImageView);
				holder.lightView.setTag(question);
				holder.relativeLayout.setVisibility(View.VISIBLE);
			}
			// Cells past this row's questions, up to num, become INVISIBLE so the filled cells
			// keep their columns.
			for (int i = questions.size(); i < num; i++) {
				lists.get(i).relativeLayout.setVisibility(View.INVISIBLE);
			}
			// With three columns the fourth cell (index 3) is removed from the layout entirely.
			if (num == 3) {
				lists.get(num).relativeLayout.setVisibility(View.GONE);
			}
			
			if(hasLoadNum==12){
				hasLoadNum=0;
				if(onItemLoadOver!=null){
					onItemLoadOver.LoadOver();
				}
			}
		}
	}
	
	class Holder{
		SquareImageView squareImageView;
		View lightView;
		RelativeLayout relativeLayout;
		public Holder(RelativeLayout rl,int dnaId,int lightId) {
			relativeLayout = rl;
			squareImageView=(SquareImageView) rl.findViewById(dnaId);
			lightView=rl.findViewById(lightId);
			// onClick is empty, so selection happens only through onTouch.
			lightView.setOnClickListener(GameFateGridAdapter.this);
			lightView.setOnTouchListener(GameFateGridAdapter.this);
			
		}
	}
	
	/**
	 * Caches one row view per position, so getView(int) accepts positions 0 to 4 only.
	 */
	private View[] views=new View[5];
	
	private Context context;
	
	@SuppressWarnings("unchecked")
	public void Updata(){
		for(int i=0;i<5;i++){
			View temp=views[i];
			Viewholder holder = null;
			if(temp!=null){
				holder=(Viewholder)temp.getTag();
			}
			// Only cached rows that still fall within the current row count are rebound; other
			// cached rows keep their old content.
			if(holder!=null && i<getCount()){
				holder.setValue((List<Question>)getItem(i));
			}
		}
		
	}
	@SuppressWarnings("unchecked")
	public View getView(int position) {
	
		Viewholder viewHolder = null;
		// The first call for a position inflates and caches its row, and later calls reuse it, so
		// each position has a single view.
		if (views[position]==null) {
			views[position] = LayoutInflater.from(context).inflate(
					R.layout.adapter_game_dnaadapter, null);
			viewHolder = new Viewholder(views[position],rate);
			views[position].setTag(viewHolder);
		}else {
			viewHolder = (Viewholder) views[position].getTag();
		}
		if(getItem(position)!=null){
			viewHolder.setValue((List<Question>)getItem(position));
		}
		
		return views[position];
	}

	public void setNum(int num) {
		this.num = num;
	}
	
	/**
	 * rate is read only when a Viewholder is created, so it affects rows built after this call.
	 */
	public void setRate(float rate) {
		this.rate = rate;
	}
	
	public interface OnGridItemClickListener
	{
		void OnItemClicked(Question q);
	}
	
	private OnGridItemClickListener onGridItemClickListener;
	
	public void setOnGridItemClickListener(
			OnGridItemClickListener onGridItemClickListener)
	{
		this.onGridItemClickListener = onGridItemClickListener;
	}
	
	public interface OnItemLoadOver{
		void LoadOver();
	}
	
	public void setOnItemLoadOver(OnItemLoadOver o){
		this.onItemLoadOver=o;
	}

}
