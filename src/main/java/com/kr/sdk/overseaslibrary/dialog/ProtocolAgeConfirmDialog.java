/*
 * Shows the login agreement prompt: a user-terms row and a privacy-policy row, built from
 * ProtocolManager's login protocol URLs, plus an age-confirmation row when the init result asks
 * for one, all tied to an "accept all" box. setProtocols fills the two URL fields first, because
 * setViews and checkNeedCheckAll treat an empty URL as "row not used". Ticking accept-all pushes
 * its state down to the rows, and any row click recomputes accept-all from the rows in use. Agree
 * only closes the dialog and notifies AgreeListener when accept-all is ticked. Close or refuse
 * opens a rejection warning whose refuse button logs out, returns to the previous view and
 * notifies RejectListener.
 */
package com.kr.sdk.overseaslibrary.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.FastClickChecker;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.SkinUtil;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.libcommon.view.KrCheckBox;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.overseaslibrary.dialog.warning.WarningDialogCreator;
import com.kr.sdk.tools.ProtocolManager;
import com.kr.sdk.video.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class ProtocolAgeConfirmDialog extends KuroBaseDialog implements View.OnClickListener {

    public interface AgreeListener {
        // 统一同意
        void onAgreeAll();
    }

    public interface RejectListener {
        // 统一拒绝
        void onRejectAll();
    }

    private RelativeLayout topBarContainer;
    private View btnClose;
    private ScrollView scrollView;
    private KrCheckBox cbAcceptAll, cbAcceptServiceUser, cbAcceptServicePrivacyPolicy, cbAcceptAgeConfirm;
    private TextView tvRefuse, tvAgree;
    private AgreeListener agreeListener;
    private RejectListener rejectListener;
    /**
     * True only when setViews showed the age row; setCheckAll and checkNeedCheckAll ignore the age
     * box while it is false.
     */
    private boolean showAgeConfirm = false;
    /**
     * Stays empty when no valid URL exists; the matching row is then never made visible and is
     * skipped when accept-all is recomputed.
     */
    private String serviceUserUrl = "";
    private String servicePrivacyPolicyUrl = "";

    public ProtocolAgeConfirmDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
    }

    /**
     * Shows the dialog and reports the agreement-shown event; the dialog is returned so the caller
     * can attach the agree and reject listeners.
     */
    public static ProtocolAgeConfirmDialog showProtocolAgeConfirmDialog(Context context) {
        ProtocolAgeConfirmDialog protocolAgeConfirmDialog = new ProtocolAgeConfirmDialog(context);
        protocolAgeConfirmDialog.addStack();
        protocolAgeConfirmDialog.show();
        EventsReportedUtil.getInstance().loginAgreementShow();
        return protocolAgeConfirmDialog;
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kuro_dialog_protocol_age_confirm");
    }

    @Override
    protected void initData() {
        setProtocols();
    }

    // 第一个为用户协议，第二个为隐私政策
    private void setProtocols() {
        // An invalid URL at either position leaves its field empty. For example, [valid terms URL,
        // malformed text] gives only a terms row, and index 1 is read only when the list has at
        // least two entries.
        List<String> loginProtocols = ProtocolManager.getLoginProtocols();
        if (!loginProtocols.isEmpty()) {
            if (CommonUtils.isValidUrl(loginProtocols.get(0))) {
                serviceUserUrl = loginProtocols.get(0);
            }
            if (loginProtocols.size() > 1 && CommonUtils.isValidUrl(loginProtocols.get(1))) {
                servicePrivacyPolicyUrl = loginProtocols.get(1);
            }
        }
    }

    @Override
    protected void initView() {
        TextView tvTitle = findViewByIdRes("titleTv");
        tvTitle.setText(ResourcesUtil.getString(getContext(), "kr_title_dialog_tips"));

        btnClose = findViewByIdRes("iv_close");
        btnClose.setOnClickListener(this);
        // The top bar is made transparent only for the "default" skin; other skins keep the
        // layout's background.
        if (SkinUtil.getSkinStyle().equals("default")) {
            topBarContainer = findViewByIdRes("topBar");
            topBarContainer.setBackgroundColor(Color.TRANSPARENT);
        }
        scrollView = findViewByIdRes("scrollView");
        cbAcceptAll = findViewByIdRes("cb_accept_all");
        cbAcceptServiceUser = findViewByIdRes("cb_accept_service_user");
        cbAcceptServicePrivacyPolicy = findViewByIdRes("cb_accept_privacy_policy");
        cbAcceptAgeConfirm = findViewByIdRes("cb_accept_age_confirm");
        View btnContainer = findViewByIdRes("btnContainer");
        tvRefuse = findViewByIdRes("tv_refuse");
        tvAgree = findViewByIdRes("tv_agree");

        setViews();
        setListener();

        // Posted to the main looper so it runs after the current main-thread work. canScroll reads
        // measured heights, which are 0 before layout, and 0 gives false. When the content fits,
        // the button bar is re-anchored directly below the scroll view, and the scroll view drops
        // its ABOVE rule so the two rules do not form a loop.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (canScroll()) return;

            RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btnContainer.getLayoutParams();
            btnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnLayoutParams.addRule(RelativeLayout.BELOW, scrollView.getId());
            btnContainer.setLayoutParams(btnLayoutParams);

            RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollLayoutParams.removeRule(RelativeLayout.ABOVE);
            scrollView.setLayoutParams(scrollLayoutParams);
        });
    }

    public void setViews() {
        // data may be null, and then the age row stays hidden.
        InitResult.DataBean dataBean = SDKHttpApi.getInstance().getInitResult().data;
        // 统一同意
        String tips = ResourcesUtil.getString(getContext(), "kr_protocol_age_accept_all");
        cbAcceptAll.setText(tips);
        cbAcceptAll.invalidate();

        // 服务条款用户协议
        if (!TextUtils.isEmpty(serviceUserUrl)) {
            String name = ResourcesUtil.getString(getContext(), "kr_terms_of_service_user_for_login_flow");
            // The format resource receives the protocol name, and the same name becomes the
            // tappable link text that maps to the URL.
            String content = String.format(ResourcesUtil.getString(getContext(), "kr_protocol_age_accept"), name);
            List<KrCheckBox.ProtocolLink> list = new ArrayList<>();
            list.add(new KrCheckBox.ProtocolLink(name, serviceUserUrl));
            cbAcceptServiceUser.setProtocolText(content, list);
            cbAcceptServiceUser.setVisibility(View.VISIBLE);
        }
        // 隐私保护政策
        if (!TextUtils.isEmpty(servicePrivacyPolicyUrl)) {
            String name = ResourcesUtil.getString(getContext(), "kr_terms_of_service_privacy_policy_for_login_flow");
            String content = String.format(ResourcesUtil.getString(getContext(), "kr_protocol_age_accept"), name);
            List<KrCheckBox.ProtocolLink> list = new ArrayList<>();
            list.add(new KrCheckBox.ProtocolLink(name, servicePrivacyPolicyUrl));
            cbAcceptServicePrivacyPolicy.setProtocolText(content, list);
            cbAcceptServicePrivacyPolicy.setVisibility(View.VISIBLE);
        }
        // 年龄确认
        if (dataBean != null && dataBean.needAgeConfirm && dataBean.ageCheckBox && dataBean.regionMinAge > 0) {
            showAgeConfirm = true;
            String text = String.format(ResourcesUtil.getString(getContext(), "kr_protocol_age_confirm_age"), String.valueOf(dataBean.regionMinAge));
            cbAcceptAgeConfirm.setText(text);
            cbAcceptAgeConfirm.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        // Reports the accept-all state with tag 1, then copies that state to the individual boxes.
        cbAcceptAll.setCheckBoxClickListener(isChecked -> {
            EventsReportedUtil.getInstance().protocolCheck(isChecked, 1);
            setCheckAll(isChecked);
        });
        cbAcceptServiceUser.setOnProtocolClickListener(new KrCheckBox.OnProtocolClickListener() {
            @Override
            public void onProtocolClick(String protocolName, String protocolUrl) {
                // Tapping a link plays a raw video resource and then opens the protocol URL in the
                // in-app web view, titled with the protocol name.
                VideoUtils.playVideo(getContext(), ResourcesUtil.getRawId(getContext(), "video_f"));
                OpenKrWebViewUtil.openAgreementNormalKrWebView(getContext(), protocolUrl, protocolName);
            }

            @Override
            public void onCheckBoxClick(boolean isChecked) {
                checkNeedCheckAll();
            }
        });
        cbAcceptServicePrivacyPolicy.setOnProtocolClickListener(new KrCheckBox.OnProtocolClickListener() {
            @Override
            public void onProtocolClick(String protocolName, String protocolUrl) {
                VideoUtils.playVideo(getContext(), ResourcesUtil.getRawId(getContext(), "video_f"));
                OpenKrWebViewUtil.openAgreementNormalKrWebView(getContext(), protocolUrl, protocolName);
            }

            @Override
            public void onCheckBoxClick(boolean isChecked) {
                checkNeedCheckAll();
            }
        });
        cbAcceptAgeConfirm.setCheckBoxClickListener(isChecked -> checkNeedCheckAll());
        tvRefuse.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
    }

    /**
     * Both protocol boxes are set even when their rows are hidden, which is harmless because
     * checkNeedCheckAll skips them. The age box is touched only when its row is shown.
     */
    private void setCheckAll(boolean isAll) {
        if (isAll) {
            cbAcceptServiceUser.setChecked(true);
            cbAcceptServicePrivacyPolicy.setChecked(true);
            if (showAgeConfirm) cbAcceptAgeConfirm.setChecked(true);
        } else {
            cbAcceptServiceUser.setChecked(false);
            cbAcceptServicePrivacyPolicy.setChecked(false);
            if (showAgeConfirm) cbAcceptAgeConfirm.setChecked(false);
        }
    }

    private void checkNeedCheckAll() {
        // Starts true and ANDs in every row that is in use, so with no rows in use the result is
        // true. Example: terms and privacy ticked but the age row shown and unticked gives false,
        // so a ticked accept-all is cleared.
        boolean needCheckAll = true;
        if (!TextUtils.isEmpty(serviceUserUrl)) {
            needCheckAll = cbAcceptServiceUser.isChecked();
        }
        if (!TextUtils.isEmpty(servicePrivacyPolicyUrl)) {
            needCheckAll = needCheckAll && cbAcceptServicePrivacyPolicy.isChecked();
        }
        if (showAgeConfirm) needCheckAll = needCheckAll && cbAcceptAgeConfirm.isChecked();
        // Updates and reports only on a real change, so repeated clicks that leave the result the
        // same send no duplicate event.
        if (needCheckAll != cbAcceptAll.isChecked()) {
            EventsReportedUtil.getInstance().protocolCheck(needCheckAll, 1);
            cbAcceptAll.setChecked(needCheckAll);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that arrive too quickly after the previous one, under this dialog's key, are
        // dropped for all three buttons.
        if (FastClickChecker.isFast("KEY_BTN_PROTOCOL_AGE_CONFIRM_DIALOG")) {
            return;
        }
        // This dialog stays open here; it is left only if the user confirms rejection in the
        // warning that follows.
        if (view == btnClose || view == tvRefuse) {
            showRejectTipsDialog();
            VideoUtils.playVideo(getContext(), ResourcesUtil.getRawId(getContext(), "video_b"));
            EventsReportedUtil.getInstance().loginAgreementClose();
        } else if (view == tvAgree) {
            // Accept-all reflects every row in use (see checkNeedCheckAll), so Agree needs them
            // all. The listener runs before dismiss; otherwise the reject event is reported and a
            // toast asks the user to accept.
            if (cbAcceptAll.isChecked()) {
                EventsReportedUtil.getInstance().loginAgreementAccept(true);
                if (agreeListener != null) {
                    agreeListener.onAgreeAll();
                }
                dismiss();
            }else {
                EventsReportedUtil.getInstance().loginAgreementAccept(false);
                ToastUitl.showShort(ResourcesUtil.getString(getContext(), "kr_protocol_age_toast"));
            }
        }
    }

    private void showRejectTipsDialog() {
        String message = ResourcesUtil.getString(getContext(), "kr_protocol_age_tips");
        // This callback runs only on the warning's refuse button, after that dialog has logged out
        // and dismissed itself. Its other button simply dismisses the warning and leaves this
        // dialog in place.
        WarningDialogCreator.showProtocolAgeRejectTipsDialog(getContext(), message, (unused) -> {
            showPrevious();
            if (rejectListener != null) {
                rejectListener.onRejectAll();
            }
        });
    }

    /**
     * 判断是否可以滚动
     *
     * @return true：可以滚动（view高度大于容器高度）；false：不需要滚动（view高度小于等于容器高度）
     */
    public boolean canScroll() {
        boolean isCanScroll = false;
        View childView;
        // Without a child the result is false. Example: a 400px scroll view holding a 600px child
        // gives true.
        if ((childView = scrollView.getChildAt(0)) != null) {
            int childHeight = childView.getHeight();
            if (scrollView.getHeight() < childHeight) isCanScroll = true;
        }
        return isCanScroll;
    }

    public void setAgreeListener(AgreeListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    public void setRejectListener(RejectListener rejectListener) {
        this.rejectListener = rejectListener;
    }
}
