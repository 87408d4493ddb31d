/*
 * Fills the moment_card_std_item layout with a CardItem2's time, pinyin, hot value, type label,
 * word, comment and signature, inflating the layout only when no view is passed in for reuse. Any
 * item that is not a valid CardItem2 leaves the view as inflated or as last filled. Two flags can
 * hide the type label and the praise area. The word uses a font loaded once from the assets and
 * shared by all instances.
 */
package com.kk.dict.view.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.view.card.CardItem;
import com.kk.dict.view.card.CardItem2;

public class MomentCardAdapter extends CardAdapter {

    private Context context;

    private boolean typeVisible;
    private boolean praiseVisible;
    /**
     * Shared across instances and created lazily by loadTypeface on first use.
     */
    private static Typeface typeface = null;
    private static final String fontPath = "font/font_ruikt.ttf";

    public MomentCardAdapter(Context context) {
        super(context);
        this.context = context;
        // The type label starts visible, but praiseVisible keeps its default false, so the praise
        // area stays hidden until setPraiseVisible(true) is called.
        setTypeVisible(true);
    }

    @Override
    protected View getItemView(int position, CardItem data, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.moment_card_std_item, parent, false);

        }
        if (data instanceof CardItem2 && ((CardItem2) data).isValid()) {
            ((TextView) convertView.findViewById(R.id.moment_gallery_time)).setText(((CardItem2) data).getTime());
            ((TextView) convertView.findViewById(R.id.moment_gallery_pinyin)).setText(((CardItem2) data).getPinyin());
            ((TextView) convertView.findViewById(R.id.moment_gallery_hot)).setText(((CardItem2) data).getHot());
            // Type 0 shows the private label and type 1 the public label; any other value,
            // including -1, shows the draft label.
            switch (((CardItem2) data).getType()) {
                case 0:
                    ((TextView) convertView.findViewById(R.id.moment_gallery_type)).setText(R.string.moment_type_private);
                    break;
                case 1:
                    ((TextView) convertView.findViewById(R.id.moment_gallery_type)).setText(R.string.moment_type_public);
                    break;
                default:
                    ((TextView) convertView.findViewById(R.id.moment_gallery_type)).setText(R.string.moment_type_draft);
                    break;
            }

            if(! this.getTypeVisible()) {
                convertView.findViewById(R.id.moment_gallery_type_container).
                        setVisibility(View.INVISIBLE);
            }

            if(! this.getPraiseVisible()) {
                convertView.findViewById(R.id.moment_gallery_praise_container).
                setVisibility(View.INVISIBLE);
            }

            // Types 0 and -1 hide the praise area even when praiseVisible is true.
            if(((CardItem2) data).getType() == 0
                    || ((CardItem2) data).getType() == -1) {
                convertView.findViewById(R.id.moment_gallery_praise_container).
                setVisibility(View.INVISIBLE);
            }

            TextView word = (TextView) convertView.findViewById(R.id.moment_gallery_word);
            word.setText(((CardItem2) data).getWord());
            word.setTypeface(loadTypeface());

            // A comment holds the text and an optional signature, split on "#&#&" when that is
            // present and on "----" otherwise. Example: "nice#&#&me" splits into ["nice", "me"],
            // giving the comment "nice" and the signature "---- me ----".
            String separator = ((CardItem2)data).getComment().contains("#&#&") ? "#&#&" : "----";
            String[] commentArray = ((CardItem2)data).getComment().split(separator);
            // A first part equal to the string "null" leaves the comment view unchanged.
            if (!"null".equals(commentArray[0])) {
                ((TextView) convertView.findViewById(R.id.moment_gallery_comment_test)).
                        setText(commentArray[0]);
            }

            TextView signView = (TextView) convertView.findViewById(R.id.moment_gallery_signed);
            // A comment with no separator splits into one part, so the signature is cleared.
            if(commentArray.length == 1) {
                signView.setText("");
            } else {
                signView.setText("---- " + commentArray[1] + " ----");
            }
        }

        return convertView;
    }

    private Typeface loadTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        }

        return typeface;
    }

    public boolean getTypeVisible() {
        return typeVisible;
    }

    public void setTypeVisible(boolean typeVisible) {
        this.typeVisible = typeVisible;
    }

    public boolean getPraiseVisible() {
        return praiseVisible;
    }

    public void setPraiseVisible(boolean praiseVisible) {
        this.praiseVisible = praiseVisible;
    }
}
