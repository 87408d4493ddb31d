/*
 * A group of up to four captioned pictures in a row, under an optional header with a number and a
 * title. The item slots start invisible and are filled one at a time with setFirstItem through
 * setFourthItem. markStyleA and markStyleB choose whether arrows link the pictures. Every one of
 * these calls runs updateArrows again, so the arrows follow both the style and which slots are
 * filled, whatever order the calls come in.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class PictureLineView extends LinearLayout {

    /**
     * The layout has exactly four item slots and three arrows between them, and initViews looks up
     * each of their ids by hand.
     */
    private static final int ITEM_COUNT = 4;

    private Context context;
    private View headerLayout;
    private TextView numberText;
    private TextView titleText;
    private View[] itemViews;
    private ImageView[] imageViews;
    private TextView[] captionTexts;
    private View[] arrowViews;
    private boolean arrows;

    public PictureLineView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PictureLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.picture_line_view, this);
        headerLayout = findViewById(R.id.picture_line_header);
        numberText = (TextView) findViewById(R.id.picture_line_number);
        titleText = (TextView) findViewById(R.id.picture_line_title);
        itemViews = new View[ITEM_COUNT];
        imageViews = new ImageView[ITEM_COUNT];
        captionTexts = new TextView[ITEM_COUNT];
        itemViews[0] = findViewById(R.id.picture_line_item_0);
        itemViews[1] = findViewById(R.id.picture_line_item_1);
        itemViews[2] = findViewById(R.id.picture_line_item_2);
        itemViews[3] = findViewById(R.id.picture_line_item_3);
        for (int i = 0; i < ITEM_COUNT; i++) {
            imageViews[i] = (ImageView) itemViews[i].findViewById(R.id.picture_line_item_image);
            captionTexts[i] = (TextView) itemViews[i].findViewById(R.id.picture_line_item_text);
            // INVISIBLE keeps the space of an empty slot, so filled pictures stay in their fixed
            // places in the row.
            itemViews[i].setVisibility(View.INVISIBLE);
        }
        arrowViews = new View[ITEM_COUNT - 1];
        arrowViews[0] = findViewById(R.id.picture_line_arrow_0);
        arrowViews[1] = findViewById(R.id.picture_line_arrow_1);
        arrowViews[2] = findViewById(R.id.picture_line_arrow_2);
        // The header stays hidden until setFirstItem(String, String) is called.
        headerLayout.setVisibility(View.GONE);
        // arrows starts false, so all arrows begin hidden.
        updateArrows();
    }

    /** Comparison style: no arrows between the pictures */
    public void markStyleA() {
        arrows = false;
        updateArrows();
    }

    /** Evolution style: arrows lead from each picture to the next */
    public void markStyleB() {
        arrows = true;
        updateArrows();
    }

    /** Header of the group: its number and title */
    public void setFirstItem(String number, String title) {
        headerLayout.setVisibility(View.VISIBLE);
        numberText.setText(number);
        titleText.setText(title);
        TypefaceUtils.applyTypeface(context, numberText, titleText);
    }

    /**
     * This overload, unlike the header one above, fills picture slot 0.
     */
    public void setFirstItem(String text, Drawable image) {
        setItem(0, text, image);
    }

    public void setSecondItem(String text, Drawable image) {
        setItem(1, text, image);
    }

    public void setThirdItem(String text, Drawable image) {
        setItem(2, text, image);
    }

    public void setFourthItem(String text, Drawable image) {
        setItem(3, text, image);
    }

    private void setItem(int index, String text, Drawable image) {
        // The index must be 0..3, which only the four public setters supply.
        itemViews[index].setVisibility(View.VISIBLE);
        imageViews[index].setImageDrawable(image);
        captionTexts[index].setText(text);
        TypefaceUtils.applyTypeface(context, captionTexts[index]);
        updateArrows();
    }

    // An arrow shows between two pictures that are both there
    private void updateArrows() {
        for (int i = 0; i < arrowViews.length; i++) {
            // Arrow i sits after picture i and shows only in style B when picture i + 1 is
            // visible. Example: style B with pictures 0 and 1 filled shows arrow 0 and hides
            // arrows 1 and 2.
            boolean shown = arrows && itemViews[i + 1].getVisibility() == View.VISIBLE;
            arrowViews[i].setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
