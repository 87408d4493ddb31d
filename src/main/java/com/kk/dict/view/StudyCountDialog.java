/*
 * Shows a dialog that lets the user pick a study count from the fixed options 5, 10, 20, 30 and
 * 50. show(count) marks the starting choice. Tapping a row changes selectedCount and redraws the
 * list so only the matching row shows the selected background. OK passes selectedCount to
 * OnCountSelectedListener and Cancel forwards the click to the cancel listener. Neither button
 * closes the dialog here, so the caller must call dismiss().
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

import java.util.LinkedList;
import java.util.List;

public class StudyCountDialog implements View.OnClickListener
{
    public static interface OnCountSelectedListener
    {

        public abstract void onCountSelected(int i);
    }

    /**
     * The adapter is an inner class, so it reads and writes the outer dialog's countOptions,
     * selectedCount and context directly; it keeps no data of its own.
     */
    private class CountListAdapter extends BaseAdapter
        implements android.view.View.OnClickListener
    {

        @Override
        public Object getItem(int position)
        {
            return getOption(position);
        }

        @Override
        public int getCount()
        {
            return countOptions.size();
        }

        public Integer getOption(int index)
        {
            return (Integer)countOptions.get(index);
        }

        @Override
        public long getItemId(int position)
        {
            return (long)position;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent)
        {
            Integer option;
            View itemView;
            TextView countText;
            ImageView countImage;
            // Rows are reused when the ListView passes a convertView. Each reused row is fully
            // rebound below, so stale text, background or tag never carries over.
            if(convertView == null)
                itemView = (LinearLayout)inflater.inflate(R.layout.study_setting_cout_list_item_view, null);
            else
                itemView = convertView;
            option = getOption(index);
            countText = (TextView)itemView.findViewById(R.id.study_setting_count_list_item_name);
            countImage = (ImageView)itemView.findViewById(R.id.study_setting_count_list_item_image);
            countText.setText("" + option);
            // The highlight is found by comparing values. If show() was given a count that is not
            // an option, for example 15, no row is highlighted until the user taps one.
            if(selectedCount == option.intValue())
                countImage.setBackgroundResource(R.drawable.study_count_bg_seleted);
            else
                countImage.setBackgroundResource(R.drawable.study_count_bg);
            itemView.setOnClickListener(this);
            // The option's value is stored on the row itself, so the click handler can read it
            // back without knowing the row's position.
            itemView.setTag(option);
            return itemView;
        }

        @Override
        public void onClick(View v)
        {
            // For example, tapping the "20" row sets selectedCount to 20 and notifyDataSetChanged
            // rebuilds every visible row, which moves the highlight to that row.
            Integer count = (Integer)v.getTag();
            selectedCount = count.intValue();
            adapter.notifyDataSetChanged();
        }

        LayoutInflater inflater;

        CountListAdapter()
        {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }


    public StudyCountDialog(Context context)
    {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.study_setting_count_dialog);
        // The context must be stored before the adapter is built, because the CountListAdapter
        // constructor reads it to get the LayoutInflater.
        this.context = context;
        initCountOptions();
        adapter = new CountListAdapter();
    }

    public void setCancelListener(android.view.View.OnClickListener l)
    {
        cancelListener = l;
    }

    public void setConfirmListener(OnCountSelectedListener l)
    {
        confirmListener = l;
    }

    /**
     * The views are looked up on each show and the same adapter is attached again. This way every
     * call starts from the given count, not from the last tap.
     */
    public void show(int count)
    {
        listView = (ListView)dialog.findViewById(R.id.study_setting_count_listview_id);
        cancelButton = (Button)dialog.findViewById(R.id.study_setting_count_button_cancel);
        okButton = (Button)dialog.findViewById(R.id.study_setting_count_button_ok);
        TextView titleView = (TextView)dialog.findViewById(R.id.study_setting_count_title);
        TypefaceUtils.applyTypeface(context, cancelButton, okButton, titleView);
        selectedCount = count;
        listView.setAdapter(adapter);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        dialog.show();
    }

    public void dismiss()
    {
        dialog.dismiss();
    }

    public boolean isShowing()
    {
        return dialog.isShowing();
    }

    @Override
    public void onClick(View v)
    {
        // OK does nothing when no confirm listener is set. Cancel passes the clicked button itself
        // to the cancel listener.
        if(v.equals(cancelButton)) {
        	if(cancelListener != null)
        		cancelListener.onClick(v);
        } else if(v.equals(okButton) && confirmListener != null)
        {
            confirmListener.onCountSelected(selectedCount);
        }
    }

    /**
     * These values fix both the order of the list rows and the only counts a user can tap.
     */
    private void initCountOptions()
    {
        countOptions = new LinkedList<Integer>();
        countOptions.add(Integer.valueOf(5));
        countOptions.add(Integer.valueOf(10));
        countOptions.add(Integer.valueOf(20));
        countOptions.add(Integer.valueOf(30));
        countOptions.add(Integer.valueOf(50));
    }

    private ListView listView;
    private Button cancelButton;
    private Button okButton;
    private List<Integer> countOptions;
    /**
     * This holds the current choice. show() sets it from the caller, a row tap replaces it, and OK
     * reports it.
     */
    private int selectedCount;
    private android.view.View.OnClickListener cancelListener;
    private OnCountSelectedListener confirmListener;
    private Dialog dialog;
    private Context context;
    private CountListAdapter adapter;
}
