/*
 * Sends news requests over app.mMessageNet and passes replies to its view object. T is
 * unconstrained, so each reply path checks with instanceof which view interface the view
 * implements before casting; one class thus serves the title list, detail, type and item screens.
 * Replies enter through handleEvent, chosen by result type and protocol id, and rows are read from
 * a RecordSet by column number.
 */
package com.sellalia.news;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseEventSubscriber;
import com.sellalia.common.bean.ConfigParams;
import com.sellalia.common.bean.NewsInfo;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.protocol.RequestSender;

import java.util.ArrayList;
import java.util.List;

public class NewsPresenter<T> extends BaseEventSubscriber {
    private T view;
    /**
     * One list reused for every titles reply: it is cleared and refilled, and the same instance is
     * passed to showTitles each time.
     */
    private List<NewsTitle> titles;
    private QlMobileApp app;

    public NewsPresenter(T view) {
        this.titles = new ArrayList<>();
        this.app = QlMobileApp.getInstance();
        this.view = view;
    }

    public void loadTitles() {
        if (this.view instanceof NewsTitlesView) {
            NewsParams params = ((NewsTitlesView) this.view).getTitleQuery();
            // Sends only when the view builds a query and the network object exists; a view that
            // returns null params sends nothing.
            if (params != null && app.mMessageNet != null) {
                RequestSender.sendNewsRequest(app.mMessageNet, params);
            }
        }
    }

    public void loadDetail(String bh_name) {
        // Sends bh_name as a plain string request.
        RequestSender.sendStringRequest(app.mMessageNet, bh_name);
    }

    public void loadNewsList(int functionId) {
        if (app.mMessageNet != null) {
            RequestSender.sendRequestById(app.mMessageNet, functionId);
        }
    }

    public void sendRequest(ConfigParams config) {
        if (app.mMessageNet != null) {
            RequestSender.sendOrderRequest(app.mMessageNet, config);
        }
    }

    @Override
    public void handleEvent(int what, int resultType, int protocolId, Object data) {
        // Only events with what equal to 0 are handled.
        if (what != 0) {
            return;
        }
        switch (resultType) {
            case 0x0064://100
                if (protocolId == 81) {
                    if (this.view instanceof NewsTitlesView) {
                        if (data instanceof RecordSet) {
                            RecordSet recordSet = (RecordSet) data;
                            this.titles.clear();
                            int count = recordSet.getRowCount();
                            for (int i = 0; i < count; i++) {
                                // seek selects the row that the following getString calls read.
                                recordSet.seek(i);
                                NewsTitle title = new NewsTitle();
                                title.date = recordSet.getString(21);
                                title.bhName = recordSet.getString(22);
                                title.title = recordSet.getString(23);
                                this.titles.add(title);
                            }
                            ((NewsTitlesView) this.view).showTitles(this.titles);
                        }
                    }
                } else if (protocolId == 82) {
                    if (this.view instanceof NewsDetailView && data instanceof RecordSet) {
                        RecordSet recordSet = (RecordSet) data;
                        // Reads column 24 from the record set's current row without seeking.
                        String content = recordSet.getString(24);
                        ((NewsDetailView) this.view).showContent(content);
                    }
                }else if(protocolId == 114){//新闻类型
                    if(this.view instanceof NewsTypesView && data instanceof RecordSet){
                        RecordSet recordSet = (RecordSet) data;
                        ArrayList<NewsInfo> newsTypes = new ArrayList<>();
                        int count = recordSet.getRowCount();
                        for(int i=0;i<count;i++){
                            recordSet.seek(i);
                            NewsInfo info = new NewsInfo();
                            // Each type row gives an id, a display name and a value, from columns
                            // 32, 33 and 74.
                            info.typeId = recordSet.getInt(32);
                            info.typeName = recordSet.getString(33);
                            info.typeValue = recordSet.getInt(74);
                            newsTypes.add(info);
                        }
                        ((NewsTypesView) this.view).showTypes(newsTypes);
                    }
                }else if(protocolId == 115){//新闻内容
                    if(this.view instanceof NewsItemsView && data instanceof RecordSet){
                        RecordSet recordSet = (RecordSet) data;
                        ArrayList<NewsInfo> news = new ArrayList<>();
                        int count = recordSet.getRowCount();
                        for(int i=0;i<count;i++){
                            recordSet.seek(i);
                            NewsInfo info = new NewsInfo();
                            // Each item row gives a title, a link and a date, from columns 23, 24
                            // and 73.
                            info.title = recordSet.getString(23);
                            info.url = recordSet.getString(24);
                            info.date = recordSet.getString(73);
                            news.add(info);
                        }
                        ((NewsItemsView) this.view).showItems(news);
                    }
                }
                break;
            case 0x0066://102
                // Result type 102 is handled only for the titles protocol, where the view gets
                // null in place of a list.
                if (protocolId == 81) {
                    if (this.view instanceof NewsTitlesView) {
                        ((NewsTitlesView) this.view).showTitles(null);
                    }
                }
                break;

            default:
                break;
        }
    }
}
