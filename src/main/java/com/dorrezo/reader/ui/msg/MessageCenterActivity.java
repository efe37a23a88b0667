/*
 * Shows the current user's messages in a list, and opens a store web page when a message of type
 * "1" is tapped. onCreate binds views with Butter Knife and then calls initList. initList builds a
 * MessageAdapter, attaches the item click handler and loads the user's messages into the adapter
 * in one step. The left button and the back key both go through onClick, which closes the screen
 * with scrollToFinishActivity. MessageAdapter keeps its own list and serves the count, items and
 * rows from it.
 */
package com.dorrezo.reader.ui.msg;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kong.app.book.R;
import com.dorrezo.reader.model.MessageIdCodec;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.ui.webstore.BookStoreWebPageActivity;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.utils.UserSession;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseCommonActivity{

    @BindView(R.id.lv_msg)
    ListView lvMsg;
    MessageAdapter  adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is inherited, not declared here; it must be set before initList, which hands it
        // to the adapter and the click handler.
        context = this;
        setContentView(R.layout.activity_msg_center);
        // Binding has to follow setContentView so lv_msg exists; initList depends on lvMsg being
        // filled here.
        ButterKnife.bind(this);
        
        setTvLeftTitle("消息中心");

        initList();
        
    }

    private void initList(){
        adapter = new  MessageAdapter(context, R.layout.item_msg_center);
        lvMsg.setAdapter(adapter);
        lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's own items list; a tap on a message of any type
                // other than "1" does nothing.
                MessageIdCodec  message = adapter.getMessage(position);
                if(message.getType().equals("1")){
                    context.startActivity(BookStoreWebPageActivity.newIntent(context,message.getTargetId()));
                }
            }
        });

        // Messages are loaded once, at creation; nothing in this class reloads them.
        List<MessageIdCodec> messages = MessageIdCodec.fetchMessages(UserSession.getUserId());
        adapter.setMessages(messages);
    }

    @OnClick({R.id.ib_left_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_left_button:
                scrollToFinishActivity();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the back key down the same click path as the left button, so both end in
        // scrollToFinishActivity.
        ibLeftButton.performClick();
    }

    @Override
    public String getPageName() {
        return "消息中心";
    }

    public static class MessageAdapter extends ArrayAdapter {

        public Context context;
        public  int    layoutId;
        /**
         * This list is the adapter's only data; the ArrayAdapter's own array stays empty, so
         * getCount, getItem and getView all read from here.
         */
        List<MessageIdCodec>  items;

        @Override
        public Object getItem(int position) {
            // Outside 0..size-1 this throws IndexOutOfBoundsException from ArrayList.get.
            return getMessage(position);
        }

        public MessageAdapter(Context context,int   layoutId) {
            super(context, layoutId);
            this.context  = context;
            this.layoutId = layoutId;
            items         = new ArrayList<MessageIdCodec>();
        }

        /**
         * addAll copies the references into items, so later changes to the caller's list do not
         * reach the adapter; a null list throws NullPointerException.
         */
        public void  setMessages(List<MessageIdCodec> messages){
            items.clear();
            items.addAll(messages);
            // Makes the ListView query getCount and getView again for the new contents.
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return items.size();
        }

        public  MessageIdCodec getMessage(int index){ return  items.get(index);}


        @Override
        public View getView(int position, View convertView, final ViewGroup partent) {

            LayoutInflater mInflater = LayoutInflater.from(context);
            // A new row is inflated on every call, and the convertView argument is replaced by it.
            convertView=mInflater.inflate(layoutId, null);

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);

           MessageIdCodec message = getMessage(position);
            // A null entry leaves the row showing whatever text the layout itself holds.
            if(message!=null) {
                tvTitle.setText(message.getTitle());
                tvContent.setText(message.getContent());
                // The second argument is the current time in whole seconds, since integer division
                // drops the milliseconds: 5,250 ms becomes 5.
                tvTime.setText(TimeUtils.formatTimeSpan(message.getTime(), System.currentTimeMillis() / 1000));
            }

            return convertView;
        }

    }
}
