/*
 * Lists option contracts drawn from the user's own stock list and returns the tapped one to the
 * host activity. Two steps must run in order. initData first uploads the list with a raw query.
 * When the reply arrives as what 100, arg1 53, handleUiMessage sends sort query 17. Its reply
 * (arg1 17) is filtered down to entries of data type 18 or 19 and shown. A tap stores the contract
 * as JSON under "hyinfo", sets result 989 and finishes the activity.
 */
package com.sellalia.options.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.PushBean;
import com.sellalia.common.bean.RawRequest;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockListResponse;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：期权合约界面
 */
public class ChooseMineContractFragment extends BaseFragment {

    private ListView listView;
    private CommonListAdapter<SecurityInfo> adapter;

    public static ChooseMineContractFragment initFragment() {
        return new ChooseMineContractFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_choose_mine_contract;
    }

    @Override
    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        // The adapter is created before the upload, because the later query-17 reply writes into
        // it.
        adapter = new CommonListAdapter<SecurityInfo>(getActivity(), R.layout.ql_item_textview) {
            @Override
            protected void convert(ViewHolder holder, SecurityInfo security) {
                holder.setText(R.id.tvContent, security.fullName);
            }

        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        //上传自选股
        uploadSelfStocks();
    }

    @Override
    public void handleUiMessage(Message msg) {
        LogUtils.info("ChooseMineContractFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                switch (msg.arg1){
                    case 17:
                        if (msg.obj instanceof StockListResponse) {
                            StockListResponse response = (StockListResponse) msg.obj;
                            List<SecurityInfo> stockInfos = new ArrayList<>();
                            // Only entries with data type 18 or 19 are kept. Everything else in
                            // the reply is dropped, so an empty result shows an empty list.
                            for (SecurityInfo stockInfo : response.stocks) {
                                if (stockInfo.dataType == 18
                                        || stockInfo.dataType == 19) {
                                    stockInfos.add(stockInfo);
                                }
                            }
                            adapter.setData(stockInfos);
                        }
                        break;

                    case 53:
                        LogUtils.debug("ChooseMineContractFragment", "成功上传自选股");
                        // The contract query is sent only after the upload has been acknowledged,
                        // so that it works from the list just sent.
                        queryMineContracts();
                        break;
                }
                break;
        }
    }

    private void uploadSelfStocks() {
        LogUtils.debug("ChooseMineContractFragment", "上传自选股");
        // Both requests first point the shared quote connection at this fragment's handler, so
        // their replies reach handleUiMessage.
        app.mHqNet.setHandler(handler);
        RawRequest raw = new RawRequest();
        String zxCodeList = app.getZxCodeList();
        // A null or empty code list is sent as an empty string, never as null.
        if (TextUtils.isEmpty(zxCodeList)) {
            zxCodeList = "";
        }
        raw.codeList = zxCodeList;
        QuoteRequests.sendRawQuery(app.mHqNet, raw);
    }


    private void queryMineContracts() {
        app.mHqNet.setHandler(handler);
        // The PushBean is sent with its default fields; nothing is set here.
        PushBean push = new PushBean();
        QuoteRequests.sendSortQuery17(app.mHqNet, push, new ArrayList<>());
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            SecurityInfo item = (SecurityInfo) adapter.getItem(i);
            ZxStockInfo hyInfo = new ZxStockInfo();
            hyInfo.name = item.fullName;
            hyInfo.market = item.dataType;
            hyInfo.code = item.securityName;
            // Version 0 becomes "C", and any other version becomes "P".
            hyInfo.callPut = item.version == 0 ? "C" : "P";
            PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(hyInfo));
            getActivity().setResult(989);
            getActivity().finish();
        }
    };

}
