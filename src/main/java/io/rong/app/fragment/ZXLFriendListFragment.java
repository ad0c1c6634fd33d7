/*
 * Shows the user's friends in a list fragment. onCreateView builds the list and adapter, and
 * reload then fetches the friends asynchronously and copies them into mResultList, which the
 * adapter reads for every row. Each row is a ViewHolder that binds one UserInfos and opens the
 * personal detail screen when tapped. When choice mode is on, the row also reports checkbox
 * toggles to a shared ChoiceController, which calls back onAddChoice and onRemoveChioce so the
 * list redraws and the checkboxes follow the controller's set. setChoiceMode only affects rows
 * inflated after it is called.
 */
package io.rong.app.fragment;

import android.app.Activity;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sea_monster.resource.Resource;

import io.rong.app.R;
import io.rong.app.RongClientContext;
import io.rong.app.activity.FriendListActivity;
import io.rong.app.activity.PersonalDetailActivity;
import io.rong.app.database.UserInfos;
import io.rong.app.ui.ChoiceController;
import io.rong.app.ui.LoadingDialog;
import io.rong.app.ui.WinToast;
import io.rong.app.utils.Constants;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ZXLFriendListFragment extends Fragment implements AdapterView.OnItemClickListener,ChoiceController.ChoiceChangeListener{



    private static final String TAG = FriendListActivity.class.getSimpleName();
    private ListView mFriendList;
    private FriendListAdapter adapter;
    private LoadingDialog mDialog;

    /**
     * Backing list read by the adapter, onItemClick and getUsers. It is created in onCreateView,
     * so it is null before the view exists, and later it is only refilled in place so every reader
     * keeps the same object.
     */
    private List<UserInfos> mResultList;

    /**
     * Read only by ViewHolder.initView when a row is inflated, so recycled rows keep the checkbox
     * visibility they were created with.
     */
    private boolean mChoiceMode;

    ChoiceController mChoiceController;




    public void setChoiceMode(boolean value) {
        mChoiceMode = value;
    }


    /**
     * Moves the change-listener registration from the old controller to the new one. Passing the
     * same instance again does nothing, and passing null just unregisters this fragment.
     */
    public void setChoiceController(ChoiceController value) {
        if (mChoiceController != value) {
            if (mChoiceController != null) {
                mChoiceController.removeChangeListener(this);
            }
            mChoiceController = value;
            if (mChoiceController != null) {
                mChoiceController.addChangeListener(this);
            }
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.de_ac_friendlist, null);
        mFriendList = (ListView) view.findViewById(R.id.de_friend_list);
        // ListView shows this image whenever the adapter count is 0, for example before reload
        // returns or when the fetched list is empty.
        ImageView emptyView = (ImageView) view.findViewById(R.id.iv_avatar);
        emptyView.setImageResource(R.drawable.pic_contacts_favoritecontacts_none);

        mFriendList.setEmptyView(emptyView);

        mDialog = new LoadingDialog(getActivity());

        mResultList = new ArrayList<UserInfos>();

        adapter = new FriendListAdapter(getActivity());

        mFriendList.setAdapter(adapter);

        mFriendList.setOnItemClickListener(this);

        // Runs last because reload shows mDialog, and a successful result notifies the adapter, so
        // both must already exist.
        reload();

        return  view;
    }


    /**
     * Shows the loading dialog and asks for the friend list. On success the whole list is
     * replaced; on failure the current rows stay and a toast shows the exception.
     */
    public void reload(){
        mDialog.show();
        RongClientContext.getInstance().getAsyncFriendList(new RongClientContext.ActionCallback() {
            @Override
            public void onActionResult(final boolean success, final Object result, final Exception exp) {
                // The callback may arrive off the main thread, so the dialog and list are only
                // touched inside runOnUiThread. The dialog is dismissed on both success and
                // failure. A reply that comes after the screen was left is dropped.
                final Activity activity = getActivity(); // read once: the screen may be left on the main thread meanwhile
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                        if (success) {
                            // The cast relies on the success result being a List<UserInfos>.
                            updateFriendList((List<UserInfos>) result);
                        } else {
                            WinToast.toast(activity, exp.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Refills the same list object instead of assigning a new one, so the adapter, which reads
     * mResultList through the fragment, sees the new rows after notifyDataSetChanged. A null list
     * makes addAll throw.
     */
    protected void updateFriendList(List<UserInfos> list) {
        mResultList.clear();
        mResultList.addAll(list);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The click position is used directly as the list index, matching getItemId, which returns
        // the position.
        UserInfos userInfo = mResultList.get(position);

        onClickUserInfo(userInfo);

    }


    private void willRemoveFriend(final UserInfo user) {
        RongClientContext.getInstance().willRemoveFriend(user.getUserId(), new RongClientContext.ActionCallback() {
            @Override
            public void onActionResult(boolean success, Object result, Exception exp) {
                if (success) {
                    mResultList.remove(user);
                    adapter.notifyDataSetChanged();
                } else {
                    WinToast.toast(getActivity(), exp.getMessage());
                }
            }
        });
    }

    /**
     * Sends the chosen user to the detail screen under Constants.KEY_USER, with request code 0.
     */
    private void onClickUserInfo(UserInfos userInfo) {
        Intent intent = new Intent();
        intent.putExtra(Constants.KEY_USER, userInfo);
        intent.setClass(getActivity(), PersonalDetailActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Returns the live list, not a copy, so callers see later reloads and any change they make
     * shows up in the adapter.
     */
    public List<UserInfos> getUsers() {
        return  mResultList;
    }


    /**
     * Inner class so it can read the fragment's mResultList directly; count and items always
     * reflect that list.
     */
    public class FriendListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        public FriendListAdapter(Context ctx) {
            mContext = ctx;
            mLayoutInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return mResultList.size();
        }

        @Override
        public Object getItem(int position) {
            return mResultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view is reused only if it carries a ViewHolder tag set by initView;
            // otherwise a fresh row is inflated and convertView is ignored.
            if(convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                holder.initView();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if(holder != null) {
                // Rebinding overwrites name, detail and checkbox state, so a reused row does not
                // keep text or a checkmark from its previous position.
                holder.bind(mResultList.get(position));
            }


            return holder.convertView;
        }
    }



    /**
     * Redraws every row so each checkbox re-reads the controller; onRemoveChioce below does the
     * same.
     */
    @Override
    public void onAddChoice(UserInfos bean) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoveChioce(UserInfos bean) {
        adapter.notifyDataSetChanged();
    }


    //私有联系人
    public class ViewHolder implements View.OnClickListener{
        /**
         * The row view itself. Its tag points back to this holder, and target is replaced on every
         * bind.
         */
        View convertView;
        AsyncImageView mPortraitImg;
        TextView mNameView;
        TextView mDetail;
        CheckBox mChkChoice;
        UserInfos target;




        public void initView() {
            convertView = View.inflate(getActivity(), R.layout.zxl_contract_person, null);

            convertView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.zxl_contract_person_selector));

            mNameView = (TextView)convertView.findViewById(R.id.tv_name);
            mPortraitImg = (AsyncImageView)convertView.findViewById(R.id.iv_icon);
            mDetail = (TextView)convertView.findViewById(R.id.tv_detail);
            mChkChoice = (CheckBox)convertView.findViewById(R.id.chk_choice);

            mChkChoice.setOnClickListener(this);
            // Visibility is decided once, here, from the mode at inflation time.
            mChkChoice.setVisibility(mChoiceMode?View.VISIBLE:View.GONE);

            convertView.setTag(this);
            // Taps on the row open the detail screen. The checkbox has its own listener, so its
            // clicks go to the checkbox branch of onClick instead.
            convertView.setOnClickListener(this);


        }

        public void bind(UserInfos info){

            target = info;
            mNameView.setText(info.getUsername());
            mDetail.setText("");

            mPortraitImg.setDefaultDrawable(mPortraitImg.getContext().getResources()
                    .getDrawable(R.drawable.de_default_portrait));
            String portraitUri = info.getPortrait();
            if (portraitUri != null) {
                mPortraitImg.setResource(new Resource(portraitUri));
            }

            if (mChoiceController != null) {
                // The id goes through containsKey, which lower-cases it, so ids that differ only
                // in case count as the same choice.
                mChkChoice.setChecked(ZXLFriendListFragment.this.mChoiceController.containsKey(info.getUserid()));
            }


        }

        @Override
        public void onClick(View view) {



            // By the time onClick fires the checkbox has already toggled, so isChecked is the new
            // state. addChoice or removeChoice then calls back into this fragment, which redraws
            // the list.
            if (view == mChkChoice) {

                if (target != null && mChoiceController != null) {
                    if (mChkChoice.isChecked()) {
                        mChoiceController.addChoice(target);
                    } else {
                        mChoiceController.removeChoice(target);
                    }
                }

            } else if (view == convertView){
                onClickUserInfo(target);
            }

        }


    }


}
