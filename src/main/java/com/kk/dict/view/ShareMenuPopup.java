/*
 * Shows a small popup with a delete button and a share button and reports which one was tapped to
 * an optional PopupActionListener. The constructor inflates the layout, sizes the window to its
 * content and makes it focusable and closable by outside touches. It sends both button clicks back
 * to this object's onClick and puts the bold typeface on both labels.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class ShareMenuPopup extends PopupWindow implements View.OnClickListener {
    PopupActionListener listener;
    private View contentView;

    public ShareMenuPopup(Context context)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.style_share_layout_, null);
        setContentView(contentView);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup takes the size of the inflated
        // layout in both directions.
        setWidth(-2);
        setHeight(-2);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(0));
        contentView.findViewById(R.id.delete_btn).setOnClickListener(this);
        contentView.findViewById(R.id.share_btn).setOnClickListener(this);
        TextView deleteText = (TextView)contentView.findViewById(R.id.delete_btn_text);
        TextView shareText = (TextView)contentView.findViewById(R.id.share_btn_text);
        TypefaceUtils.applyBoldTypeface(context, new TextView[] {
            deleteText, shareText
        });
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons land here. Each one forwards to the listener only if one was set, and the
        // popup is never dismissed by this method, so the owner must close it.
        switch(v.getId())
        {
        default:
            break;

        case R.id.delete_btn:
            if(listener != null)
                listener.onDeleteClicked();
            break;

        case R.id.share_btn: 
            if(listener != null)
                listener.onShareClicked();
            break;
        }
    }

    public void setListener(PopupActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Owners implement this interface to hear taps; each button tap fires exactly one of these
     * methods.
     */
    public static interface PopupActionListener{
    	public void onDeleteClicked();
    	public void onShareClicked();
    }
}
