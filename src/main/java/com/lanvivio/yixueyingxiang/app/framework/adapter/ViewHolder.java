/*
 * Caches an inflated list row and the child views looked up in it, so rebinding a recycled row
 * skips both inflation and repeated findViewById calls. The static get either inflates a new row,
 * whose tag then points back to its holder, or takes the holder back from a recycled row's tag and
 * updates its position. Child lookups go through getView, which fills a per-row cache on first
 * use, and the setter methods build on it and return the holder so calls can be chained.
 */
package com.lanvivio.yixueyingxiang.app.framework.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;

public class ViewHolder{
	 
    /**
     * Child views keyed by view id, filled lazily by getView and tied to this one inflated row.
     */
    private SparseArray<View> mViews;

    private int mPosition;
    
    private View mConvertView;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position){
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // attachToRoot is false, so the parent only supplies layout params and the adapter adds
        // the returned row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder as the tag is what lets get recover it from a recycled convertView.
        mConvertView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     * 
     * @param context
     * @param convertView
     * @param parent
     * @param layoutId
     * @param position
     * @return
     */
    public static ViewHolder get(Context context, View convertView,
            ViewGroup parent, int layoutId, int position){
        if (convertView == null){
            return new ViewHolder(context, parent, layoutId, position);
        }
        // A non-null convertView is cast without a check, so it must be a row this class inflated;
        // its cached child views stay valid because the layout is the same.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The position is refreshed because a recycled row now shows a different item.
        holder.setPosition(position);
        return holder;
    }

    public View getConvertView(){
        return mConvertView;
    }
    
    public int getPosition(){
    	return mPosition;
    }
    
    public void setPosition(int pos){
    	this.mPosition = pos;
    }
    
    /**
     * 通过控件的Id获取对于的控件，如果没有则加入views
     * 
     * @param viewId
     * @return
     */
    public <T extends View> T getView(int viewId){
        View view = mViews.get(viewId);
        if (view == null){
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's target type decides, so asking for the wrong widget type
        // fails with a ClassCastException at the caller's assignment.
        return (T) view;
    }
    
    /**
     * 设置文本
     * 
     * @param viewId
     * @param text
     * @return
     */
    public ViewHolder setText(int viewId, CharSequence text){
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 设置图标
     * 
     * @param viewId
     * @param drawableId
     * @return
     */
    public ViewHolder setImageResource(int viewId, int drawableId){
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /**
     * 设置图片
     * 
     * @param viewId
     * @param bm
     * @return
     */
    public ViewHolder setImageBitmap(int viewId, Bitmap bm){
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    /**
     *设置图片Url地址
     */
    public ViewHolder setImageByUrl(int viewId,String url){
    	// Only urls starting with http or file are loaded; any other url leaves the image view as
    	// it was.
    	if(url.startsWith("http")||url.startsWith("file")||url.startsWith("https")){
    		ImageView view = getView(viewId);
    		view.setTag(url);
    		ImageLoader.showImage(url,view);
    	}
    return this;
    }

    /**
     * 给控件设置监听器
     * @param viewId
     * @param listener
     * @return
     */
    public ViewHolder setOnClickListener(int viewId,View.OnClickListener listener){
    	View view=getView(viewId);
    	view.setOnClickListener(listener);
    	return this;
    }
    /**
     * 设置控件可见性(View.VISIBLE或View.GONE)
     * @param viewId
     * @param visibility
     * @return
     */
    public ViewHolder setVisible(int viewId, int visibility){
    	View view=getView(viewId);
    	view.setVisibility(visibility);
    	return this;
    }
    /**
     * 设置控件选中状态
     * 
     * @param viewId
     * @param selected
     * @return
     */
    public ViewHolder setSelected(int viewId, boolean selected){
        View view = getView(viewId);
        view.setSelected(selected);
        return this;
    }    
}
