/*
 * A screen sized like a dialog where the user picks one of four feedback types and sends it back
 * to the caller. onCreate sizes the window relative to the display, looks up the four option icons
 * and wires the close and commit buttons. The public type1 to type4 methods take a View and are
 * not wired in this class; each resets all icons and then toggles its own option. selectedType
 * holds "" or "1" to "4". Commit shows a toast when nothing is chosen, and otherwise finishes with
 * RESULT_OK and the choice in the "type" extra.
 */
package com.dorrezo.reader.ui.read;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.kong.app.book.R;
import com.dorrezo.reader.utils.ToastUtil;

public class ChapterFeedBackActivity extends Activity {

    
    private Activity activity;

    private ImageView closeButton;
    private ImageView defaultOption1Image;
    private ImageView defaultOption2Image;
    private ImageView defaultOption3Image;
    private ImageView defaultOption4Image;

    String selectedType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // requestWindowFeature must come before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chapter_feedback_layout);

        setupWindowSize();

        bindViews();
        bindListeners();
    }

    private void setupWindowSize() {

        Display                   display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p       = getWindow().getAttributes(); //获取对话框当前的参数值

        // A 1920 by 1080 pixel display gives a window 1056 high and 864 wide; the int cast
        // truncates any fraction.
        p.height = (int) (display.getHeight() * 0.55); //高度设置为屏幕的0.55
        p.width = (int) (display.getWidth() * 0.8); //宽度设置为屏幕的0.8
        p.alpha = 1.0f;      //设置本身透明度
        // dimAmount darkens what lies behind the window only when the window also has
        // FLAG_DIM_BEHIND.
        p.dimAmount = 0.6f;
        getWindow().setAttributes(p);    }

    private void bindViews() {

        // These lookups must run before bindListeners, which uses closeButton.
        closeButton = (ImageView)findViewById(R.id.close);
        defaultOption1Image = (ImageView)findViewById(R.id.select_default1);
        defaultOption2Image = (ImageView)findViewById(R.id.select_default2);
        defaultOption3Image = (ImageView)findViewById(R.id.select_default3);
        defaultOption4Image = (ImageView)findViewById(R.id.select_default4);


        findViewById(R.id.commit_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selectedType means no option is checked, so nothing is returned yet.
                if(TextUtils.isEmpty(selectedType)){
                    ToastUtil.getInstance().show(getApplicationContext(),"请勾选反馈类型",Toast.LENGTH_SHORT);
                }else{
                    submitFeedback();
                }
            }
        });
        
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterFeedBackActivity.this.finish();
            }
        });
    }

    /**
     * Clearing all four icons first means at most one option ever shows as checked.
     */
    public void  changeNor(){
        defaultOption1Image.setImageResource(R.mipmap.ic_order_normal);
        defaultOption2Image.setImageResource(R.mipmap.ic_order_normal);
        defaultOption3Image.setImageResource(R.mipmap.ic_order_normal);
        defaultOption4Image.setImageResource(R.mipmap.ic_order_normal);
    }
    public void  type1(View view){
        changeNor();
        // Tapping the option that is already checked clears the choice ("1" becomes ""); tapping a
        // different option moves the choice, so "3" becomes "1".
        if(selectedType.equals("1")){
            selectedType="";
            defaultOption1Image.setImageResource(R.mipmap.ic_order_normal);
        }else{
            selectedType="1";
            defaultOption1Image.setImageResource(R.mipmap.ic_order_checked);
        }
    }
    public void  type2(View view){
        changeNor();
        defaultOption2Image.setImageResource(R.mipmap.ic_order_normal);
        if(selectedType.equals("2")){
            selectedType="";
            defaultOption2Image.setImageResource(R.mipmap.ic_order_normal);
        }else{
            selectedType="2";
            defaultOption2Image.setImageResource(R.mipmap.ic_order_checked);
        }
    }
    public void  type3(View view){
        changeNor();
        if(selectedType.equals("3")){
            selectedType="";
            defaultOption3Image.setImageResource(R.mipmap.ic_order_normal);
        }else{
            selectedType="3";
            defaultOption3Image.setImageResource(R.mipmap.ic_order_checked);
        }
    }
    public void  type4(View view){
        changeNor();
        if(selectedType.equals("4")){
            selectedType="";
            defaultOption4Image.setImageResource(R.mipmap.ic_order_normal);
        }else{
            selectedType="4";
            defaultOption4Image.setImageResource(R.mipmap.ic_order_checked);
        }
    }

    private void submitFeedback(){

        Intent intent = new Intent();
        // The caller reads the "type" extra in onActivityResult; leaving through the close button
        // or the back key returns the default RESULT_CANCELED with no data.
        intent.putExtra("type", selectedType);
        setResult(RESULT_OK,intent);
        ChapterFeedBackActivity.this.finish();
    }


}
