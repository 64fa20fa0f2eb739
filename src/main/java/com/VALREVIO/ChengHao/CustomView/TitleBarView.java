/*
 * A title bar with a left back area and a right action area that can show text or an image. Both
 * areas send clicks to this view, which passes them on to a listener given through
 * setClickListener. Clicks are ignored until a listener is set. The back area can be removed with
 * dismissBack on pages that don't need it.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

public class TitleBarView extends LinearLayout implements View.OnClickListener {

    private FrameLayout leftLayout;

    private FrameLayout rightLayout;

    private ImageView rightImage;

    private TextView rightText;

    private TitleBarButtonClickListener clickListener;

    public TitleBarView(Context context) {
        super(context);

        // Inflating with this as the root attaches the layout's children directly, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_titlebar,this);

        leftLayout = findViewById(R.id.btn_left);
        rightLayout = findViewById(R.id.btn_right);
        rightImage = findViewById(R.id.image_right);
        rightText = findViewById(R.id.text_right);

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The click is routed by the id of the clicked area. Ids other than the two areas fall
        // through.
        switch (v.getId()){
            case R.id.btn_left:
                if (clickListener != null){
                    clickListener.leftButtonClick();
                }
                break;

            case R.id.btn_right:
                if (clickListener != null){
                    clickListener.rightButtonClick();
                }
                break;
        }
    }

    //设置按钮文字
    public void setRightButtonText(int resId) {
        rightText.setText(resId);
    }

    public void setRightButtonText(String text) {
        rightText.setText(text);
    }

    //设置按钮图片
    public void setRightImage(int resId) {
        rightImage.setImageResource(resId);
    }

    //设置监听
    public void setClickListener(TitleBarButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    //当前页面不可显示返回
    public void dismissBack(){
        // GONE removes the back area from the layout as well as hiding it.
        leftLayout.setVisibility(GONE);
    }

    /**
     * Callback for the two title bar areas, one method per area.
     */
    public interface TitleBarButtonClickListener{
        void leftButtonClick();
        void rightButtonClick();
    }
}
