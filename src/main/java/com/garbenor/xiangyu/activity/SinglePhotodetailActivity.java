/*
 * Shows one photo's details as the first row of a sectioned list, followed by a likes section and
 * a comments section. The photo comes from the launching intent. Pulling down requests the first
 * page of likes and comments, and on later pulls the photo itself again. Each response stores its
 * page cursor, list and total in this activity's fields, then redraws the list. The like and
 * comment labels in the info row act as tabs: they flip the info adapter's isleft flag and set
 * isShow on the two sections in opposite ways, and isleft also picks which cursor bottom-loading
 * and the footer follow. Comment rows call back here to reply, report, delete or redraw.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.im.IMKernel;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.adapter.MySectionAdapter;
import com.garbenor.xiangyu.adapter.SinglePhotoGoodAdapter;
import com.garbenor.xiangyu.adapter.SinglePhotoTalkAdapter;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.SinglePhotoGood;
import com.garbenor.xiangyu.model.SinglePhotoTalk;
import com.garbenor.xiangyu.model.photoInfo;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smackx.packet.MultipleAddresses;

public class SinglePhotodetailActivity extends BottomLoadActivity implements
        SinglePhotoTalkAdapter.OnItemClickListener {
    /**
     * Single-row section holding the photo; its isleft flag is the tab state read by the load and
     * footer handlers below.
     */
    public photoInfoAdapter infoAdapter = null;
    public SinglePhotoGoodAdapter goodAdapter = null;
    public SinglePhotoTalkAdapter talkAdapter = null;
    /**
     * Page cursors for likes (left) and comments (right); each stays null until that list's first
     * successful load, and bottom loading and footer updates check for that.
     */
    public HttpPageParam leftHaseMore, rightHaseMore;
    /**
     * Accumulated rows: replaced by a refresh, appended to by a bottom load, then passed whole to
     * the matching adapter.
     */
    public List<SinglePhotoGood> goodList;
    public List<SinglePhotoTalk> talkList;
    public MySectionAdapter Adapter = null;
    /**
     * While true, tab switching, footer updates on a tab switch and opening the large picture are
     * all skipped; it starts false.
     */
    private boolean show = false;
    /**
     * From the intent extra "type" (default 1); sent back with uid when the photo is fetched
     * again.
     */
    protected int type = 0;
    private boolean isown;
    public photoInfo pi = null;
    /**
     * Totals from the latest successful comment and like responses; the tab labels show these, not
     * values from the photo info.
     */
    public int commentnumber = 0;
    public int likenumber = 0;
    protected String uid;
    /**
     * True until the first onStartRun, so the first refresh does not fetch again the photo that
     * arrived in the intent.
     */
    public boolean isfirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must carry a serialized "photoInfo", since pi is dereferenced right away.
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 1);
        uid = intent.getStringExtra("uid");
        pi = (photoInfo) intent.getSerializableExtra("photoInfo");
        // isown is true when the local IM user owns the photo; the comment adapter receives it.
        if (IMKernel.getLocalUser().equals(pi.getUid())) {
            isown = true;
        } else {
            isown = false;
        }
        infoAdapter = new photoInfoAdapter();
        infoAdapter.setMyphotoInfo(pi);
        goodAdapter = new SinglePhotoGoodAdapter();
        talkAdapter = new SinglePhotoTalkAdapter(isown);
        goodAdapter.replaceAll(goodList);
        talkAdapter.replaceAll(talkList);
        talkAdapter.setOnItemClickListener(this);
        // Section order is info row, likes, comments; comments start hidden, matching isleft
        // starting true (likes tab).
        Adapter = new MySectionAdapter();
        Adapter.addSection(infoAdapter);
        Adapter.addSection(goodAdapter);
        talkAdapter.setIsShow(false);
        Adapter.addSection(talkAdapter);
        // The adapters are built first; mRelativeLayoutTitle and mListView are used only after
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        mRelativeLayoutTitle.setVisibility(View.GONE);

        mListView.setAdapter(Adapter);
    }

    /**
     * getCount is always 1, so the view widgets are kept as fields: the one row view is inflated
     * once and filled again on each getView.
     */
    public class photoInfoAdapter extends BaseAdapter implements Serializable,
            XLocationManager.OnGetAddressListener, View.OnClickListener {

        private static final long serialVersionUID = 1L;
        ImageView headImageView;
        TextView nameTextView;
        ImageView sexImageView;
        TextView ageTextView;
        TextView timeTextView;
        TextView addressTextView;
        ImageView picImageView;
        ImageView lookImageView;
        TextView fromTextView;
        TextView lookNumTextView;
        TextView goodTextView;
        TextView talkTextView;
        TextView mTextViewInfo;
        LinearLayout upload_ll;
        TextView upload;

        /**
         * Returns "" when no photo is set.
         */
        public String getPicUrl() {
            return myphotoInfo != null ? myphotoInfo.getPic() : "";
        }

        public photoInfo myphotoInfo;
        public MultipleAddresses.Address maddress;
        /**
         * true selects the likes tab, false the comments tab.
         */
        public boolean isleft = true;

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return myphotoInfo;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        public photoInfo getMyphotoInfo() {
            return myphotoInfo;
        }

        public void setMyphotoInfo(photoInfo myphotoInfo) {
            this.myphotoInfo = myphotoInfo;
        }

        // the single info view is inflated once and reused afterwards
        private View converView;

        @Override
        public View getView(int index, View roomView, ViewGroup view) {
            // Inflation happens only when no recycled view is passed and none is cached; every
            // later call refills and returns the cached converView, not roomView.
            if (roomView == null && converView == null) {

                converView = LayoutInflater.from(view.getContext()).inflate(
                        R.layout.adapter_singlephoto_infoitem, null);
                headImageView = (ImageView) converView.findViewById(R.id.head);
                nameTextView = (TextView) converView.findViewById(R.id.name);
                sexImageView = (ImageView) converView.findViewById(R.id.sex);
                ageTextView = (TextView) converView.findViewById(R.id.age);
                timeTextView = (TextView) converView.findViewById(R.id.time);
                addressTextView = (TextView) converView
                        .findViewById(R.id.address);
                picImageView = (ImageView) converView.findViewById(R.id.pic);
                lookImageView = (ImageView) converView
                        .findViewById(R.id.lookpic);
                fromTextView = (TextView) converView.findViewById(R.id.from);
                lookNumTextView = (TextView) converView
                        .findViewById(R.id.looknum);
                goodTextView = (TextView) converView.findViewById(R.id.good);
                talkTextView = (TextView) converView.findViewById(R.id.talk);
                mTextViewInfo = (TextView) converView.findViewById(R.id.tvInfo);
                upload_ll = (LinearLayout) converView
                        .findViewById(R.id.upload_ll);
                upload = (TextView) converView.findViewById(R.id.upload);
                // The store link row starts hidden and is shown below only for photos whose
                // getFrom is true.
                upload_ll.setVisibility(View.GONE);
                goodTextView.setOnClickListener(this);
                talkTextView.setOnClickListener(this);
                lookImageView.setOnClickListener(this);
                headImageView.setOnClickListener(this);
                upload.setOnClickListener(this);
            }
            // Without photo data or a sex value, the row is returned without being filled.
            if (myphotoInfo == null || myphotoInfo.getSex() == null) {
                return converView;
            }
            headImageView.setTag(myphotoInfo);
            XHApplication.setBitmapEx(headImageView, myphotoInfo.getUpic(),
                    R.drawable.avatar_user);
            nameTextView.setText(myphotoInfo.getName());
            // Only FEMALE gets the female icon; any other sex value shows the male one.
            if (myphotoInfo.getSex().getIntValue() == Sex.FEMALE
                    .getIntValue()) {
                sexImageView.setImageResource(R.drawable.home_top_info_f);
            } else {
                sexImageView.setImageResource(R.drawable.home_top_info_m);
            }
            ageTextView.setText(myphotoInfo.getAge());
            timeTextView.setText(myphotoInfo.getTime());
            // INVISIBLE keeps the address's space in the layout, unlike GONE.
            if (TextUtils.isEmpty(myphotoInfo.getArea())) {
                addressTextView.setVisibility(View.INVISIBLE);
            } else {
                addressTextView.setVisibility(View.VISIBLE);
                addressTextView.setText(myphotoInfo.getArea());
            }
            // When set, the row shows the store name, and tapping it opens that store by getSid.
            if(myphotoInfo.getFrom()){
                upload_ll.setVisibility(View.VISIBLE);
                upload.setText(myphotoInfo.getStore());
            }else{
                upload_ll.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(myphotoInfo.getPic())) {
                picImageView.setImageResource(R.drawable.default_pic_126);
            } else {
                XHApplication.setBitmapEx(picImageView, myphotoInfo.getPic(),
                        R.drawable.default_pic_126);
            }
            fromTextView.setText(myphotoInfo.getPhone());
            lookNumTextView.setText(myphotoInfo.getView());
            // The active tab label is blue, rgb(95,120,150); the other is grey, rgb(200,200,200).
            if (isleft) {
                goodTextView.setTextColor(Color.rgb(95, 120, 150));
                talkTextView.setTextColor(Color.rgb(200, 200, 200));
            } else {
                goodTextView.setTextColor(Color.rgb(200, 200, 200));
                talkTextView.setTextColor(Color.rgb(95, 120, 150));
            }
            // The "praised" wording is used when the user already likes the photo; both counts
            // read 0 until the first like and comment responses arrive.
            goodTextView.setText(String.format(getString(myphotoInfo
                            .isIslike() ? R.string.photo_detail_praised
                            : R.string.photo_detail_praise),
                    SinglePhotodetailActivity.this.likenumber));
            talkTextView.setText(String.format(
                    getString(R.string.photo_detail_comment),
                    SinglePhotodetailActivity.this.commentnumber));
            // An empty description hides the text entirely.
            if (TextUtils.isEmpty(myphotoInfo.getInfo())) {
                mTextViewInfo.setVisibility(View.GONE);
            } else {
                mTextViewInfo.setText(myphotoInfo.getInfo());
            }
            return converView;
        }

        @Override
        public void onGetAddressFinished(Address address, boolean bSuccess) {
            if (bSuccess) {
                addressTextView.setVisibility(View.VISIBLE);
                addressTextView
                        .setText(XHUtils.getAddressDesc(address));
            } else {
                addressTextView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // A tab switch happens only when the tapped tab is not already active, so tapping the
            // active tab does nothing.
            if (v == talkTextView) {
                if (!show) {
                    if (isleft) {
                        isleft = false;
                        onRightButtonClick();
                    }
                }
            } else if (v == goodTextView) {
                if (!show) {
                    if (!isleft) {
                        isleft = true;
                        onLeftButtonClick();
                    }
                }
            } else if (v == lookImageView) {
                // Opens the full picture, passing its URL ("" when no photo) as "picurl".
                if (!show) {
                    Bundle bundle = new Bundle();
                    bundle.putString("picurl", getPicUrl());
                    AndroidEventManager.getInstance().runEvent(
                            XHEventCode.Launch_Activity_IN_GROUP,
                            LookPhotoActivity.class, bundle, 0, false);
                }
            } else if (v == headImageView) {
                // Opens the poster's home page by the photo's uid.
                Bundle b = new Bundle();
                b.putString("id", myphotoInfo.getUid());
                launchActivity(OtherHomePageActivity.class, b);
            } else if (v == upload) {
                Bundle bundle = new Bundle();
                bundle.putString("id", myphotoInfo.getSid());
                mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
                        MerchantDetailActivity.class, bundle, 0, false);
            }

        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Callback from the comment adapter; redraws all three sections.
     */
    @Override
    public void ItemClickListener() {
        Adapter.notifyDataSetChanged();
    }

    /**
     * Clears the shown photo's avatar URL, stores the given drawable id as its fallback, and
     * redraws.
     */
    public void setPicNull(int defautlBitmap) {
        infoAdapter.getMyphotoInfo().setUpic("");
        infoAdapter.getMyphotoInfo().setDefaultBitmap(defautlBitmap);
        Adapter.notifyDataSetChanged();
    }

    /**
     * Reloads comments from the first page and clears the adapter's clicked-row position (-1).
     */
    public void updateTalkList() {
        pushEventRefresh(XHEventCode.HTTP_GetPhotoComment, pi.getPid(), "");
        talkAdapter.whereClick = -1;
    }

    public void updateLikeList() {
        pushEventRefresh(XHEventCode.HTTP_GetPhotoLike, pi.getPid(), "");
    }

    /**
     * Opens the reply editor for this photo and comment, with request code 1.
     */
    @Override
    public void replyClickListener(SinglePhotoTalk talk) {
        Bundle bundle = new Bundle();
        bundle.putString("picid", pi.getPid());
        bundle.putString("cid", talk.getCid());
        AndroidEventManager.getInstance().runEvent(
                XHEventCode.Launch_Activity_IN_GROUP, ReplayEditActivity.class,
                bundle, 1, false);
    }

    @Override
    public void reportClickListener(SinglePhotoTalk talk) {
        // The success or failure toast is shown in onEventRunEnd.
        pushEventRefresh(XHEventCode.HTTP_ReportComment, talk.getCid());
    }

    @Override
    public void deleteClickListener(SinglePhotoTalk talk) {
        // On success, onEventRunEnd removes the comment by the cid passed here.
        pushEventRefresh(XHEventCode.HTTP_DeleteComment, talk.getCid());

    }

    @Override
    public void onBottomLoad(ScrollBottomLoadListView listView) {
        // Loads the next page of the active tab from that tab's last cursor. Nothing is loaded
        // until a successful refresh has set the matching page param; until then the list's load
        // ends as failed, so that it can be tried again.
        if (infoAdapter.isleft && leftHaseMore != null) {
            pushEventLoad(XHEventCode.HTTP_GetPhotoLike, pi.getPid(),
                    leftHaseMore.getLast());
        } else if (!infoAdapter.isleft && rightHaseMore != null) {
            pushEventLoad(XHEventCode.HTTP_GetPhotoComment, pi.getPid(),
                    rightHaseMore.getLast());
        } else {
            mListView.setLoadFail();
        }
    }

    @Override
    public void onStartRun(PulldownableListView view) {
        if (!isfirst) {
            pushEventRefresh(XHEventCode.HTTP_Findphoto, uid, type,
                    pi.getPid());
        }
        pushEventRefresh(XHEventCode.HTTP_GetPhotoComment, pi.getPid(), "0");
        pushEventRefresh(XHEventCode.HTTP_GetPhotoLike, pi.getPid(), "0");
        isfirst = false;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onOneRefreshEventEnd(final Event event) {
        super.onOneRefreshEventEnd(event);
        if (event.getEventCode() == XHEventCode.HTTP_GetPhotoLike) {
            if (event.isSuccess()) {
                leftHaseMore = (HttpPageParam) event.getReturnParamAtIndex(0);
                likenumber = (Integer) event.getReturnParamAtIndex(2);
                goodList = (List<SinglePhotoGood>) event.getReturnParamAtIndex(1);
                goodAdapter.replaceAll(goodList);
                Adapter.notifyDataSetChanged();
            }
        } else if (event.getEventCode() == XHEventCode.HTTP_GetPhotoComment) {
            if (event.isSuccess()) {
                rightHaseMore = (HttpPageParam) event.getReturnParamAtIndex(0);
                commentnumber = (Integer) event.getReturnParamAtIndex(2);
                talkList = (List<SinglePhotoTalk>) event.getReturnParamAtIndex(1);
                talkAdapter.replaceAll(talkList);
                Adapter.notifyDataSetChanged();
            }

        } else if (event.getEventCode() == XHEventCode.HTTP_Findphoto) {
            if (event.isSuccess()) {
                // A fresh copy of the photo replaces the info row's data; the activity's pi still
                // holds the intent's copy used for ids.
                infoAdapter.setMyphotoInfo((photoInfo) event
                        .getReturnParamAtIndex(0));
                Adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onRefreshEventEnd(Event event) {
        super.onRefreshEventEnd(event);
        // Only the active tab's "has more" state drives the list footer, once its page param has
        // been set.
        if (infoAdapter.isleft && leftHaseMore != null) {
            mListView.hasMoreLoad(leftHaseMore.hasMore());
        }
        if (!infoAdapter.isleft && rightHaseMore != null) {
            mListView.hasMoreLoad(rightHaseMore.hasMore());
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        if (event.getEventCode() == XHEventCode.HTTP_ReportComment) {
            if (event.isSuccess()) {
                ToastManager.getInstance(getParent()).show(
                        R.string.report_success);
            } else {
                ToastManager.getInstance(getParent()).show(
                        R.string.report_fail);
            }
        } else if (event.getEventCode() == XHEventCode.HTTP_DeleteComment) {
            if (event.isSuccess()) {
                // Param 0 is the cid sent by deleteClickListener, so the removed row is the one
                // the request was for.
                String cid = (String) event.getParamAtIndex(0);
                talkAdapter.removeItem(cid);
                // The clicked-row position is reset, as it may no longer point at the same comment
                // after removal.
                talkAdapter.whereClick = -1;
                Adapter.notifyDataSetChanged();
            } else {
                ToastManager.getInstance(getParent()).show(
                        R.string.photo_delete_fail);
            }
        }else if(event.getEventCode() == XHEventCode.Http_Download){
            
        }
    }

    @Override
    protected void onBottomLoadEventEnd(Event event) {
        super.onBottomLoadEventEnd(event);
        if (event.isSuccess()
                && event.getEventCode() == XHEventCode.HTTP_GetPhotoLike) {
            leftHaseMore = (HttpPageParam) event.getReturnParamAtIndex(0);
            likenumber = (Integer) event.getReturnParamAtIndex(2);
            goodList.addAll((List<SinglePhotoGood>) event
                    .getReturnParamAtIndex(1));
            goodAdapter.replaceAll(goodList);
            mListView.hasMoreLoad(leftHaseMore.hasMore());
            Adapter.notifyDataSetChanged();
        } else if (event.isSuccess()
                && event.getEventCode() == XHEventCode.HTTP_GetPhotoComment) {
            rightHaseMore = (HttpPageParam) event.getReturnParamAtIndex(0);
            commentnumber = (Integer) event.getReturnParamAtIndex(2);
            talkList.addAll((List<SinglePhotoTalk>) event
                    .getReturnParamAtIndex(1));
            talkAdapter.replaceAll(talkList);
            mListView.hasMoreLoad(rightHaseMore.hasMore());
            Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the likes section; the footer follows the likes cursor only once likes have loaded.
     */
    public void onLeftButtonClick() {

        if (leftHaseMore != null && !show) {
            mListView.hasMoreLoad(leftHaseMore.hasMore());
        }
        talkAdapter.setIsShow(false);
        goodAdapter.setIsShow(true);
    }

    /**
     * Shows the comments section; the footer follows the comments cursor only once comments have
     * loaded.
     */
    public void onRightButtonClick() {

        if (rightHaseMore != null && !show) {
            mListView.hasMoreLoad(rightHaseMore.hasMore());
        }
        talkAdapter.setIsShow(true);
        goodAdapter.setIsShow(false);
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        // The title text is left empty.
        ba.mTitleText = "";
    }
}
