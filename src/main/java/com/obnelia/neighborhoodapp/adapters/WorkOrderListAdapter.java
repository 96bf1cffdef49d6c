/*
 * Binds service work orders into record rows. convert turns the numeric status into a label and
 * the pair of type and project type into a category label, then fills in the icon, title, service
 * number, creation date and status. Type 1 gives private-repair categories and the private icon;
 * any other type gives the public icon, and only type 2 gets public category names. operateType
 * decides whether an evaluate button appears, and a tap opens WorkOrderEvaluateActivity with the
 * order's id as "serviceID".
 */
package com.obnelia.neighborhoodapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.beans.ServiceOrderBean;
import com.obnelia.neighborhoodapp.mine.WorkOrderEvaluateActivity;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.List;

public class WorkOrderListAdapter extends CommonAdapter<ServiceOrderBean> {
    private Context mContext;
    /**
     * Defaults to 0, which means view mode: the button stays hidden until setOperateType gives a
     * non-zero value.
     */
    private int operateType;    //操作类型 1：评价 0：查看

    public WorkOrderListAdapter(Context context, List<ServiceOrderBean> datas, int layoutId) {
        super(context, datas, layoutId);

        this.mContext = context;
    }

    @Override
    public void convert(ViewHolder holder, ServiceOrderBean item) {
        // Statuses 1 to 6 map to registered, assigned, accepted, processed, evaluated and
        // revisited; e.g. status 3 shows "已接单", while status 7 keeps the error label.
        String strStatus = "错误状态";
        if (item.getStatus() == 1) {
            strStatus = "已登记";
        }
        else if (item.getStatus() == 2) {
            strStatus = "已指派";
        }
        else if (item.getStatus() == 3) {
            strStatus = "已接单";
        }
        else if (item.getStatus() == 4) {
            strStatus = "已处理";
        }
        else if (item.getStatus() == 5) {
            strStatus = "已评价";
        }
        else if (item.getStatus() == 6) {
            strStatus = "已回访";
        }
        // The category depends on both fields: type 1 with projectType 4 gives "门窗维修", but type 2
        // with projectType 4 gives "门禁维修". A projectType outside 1 to 8, or a type other than 1 or
        // 2, keeps the error label.
        String strType = "错误状态";
        if(item.getType()==1){
            if(item.getProjectType()==1){
                strType = "管道疏通";
            }
            else if(item.getProjectType()==2){
                strType = "水电维修";
            }
            else if(item.getProjectType()==3){
                strType = "房屋维修";
            }
            else if(item.getProjectType()==4){
                strType = "门窗维修";
            }
            else if(item.getProjectType()==5){
                strType = "家电维修";
            }
            else if(item.getProjectType()==6){
                strType = "开锁/换锁";
            }
            else if(item.getProjectType()==7){
                strType = "IT维修";
            }
            else if(item.getProjectType()==8){
                strType = "其他";
            }
        }
        else if(item.getType()==2){
            if(item.getProjectType()==1){
                strType = "公共照明";
            }
            else if(item.getProjectType()==2){
                strType = "公共楼道";
            }
            else if(item.getProjectType()==3){
                strType = "车禁维修";
            }
            else if(item.getProjectType()==4){
                strType = "门禁维修";
            }
            else if(item.getProjectType()==5){
                strType = "电梯维修";
            }
            else if(item.getProjectType()==6){
                strType = "小区安保";
            }
            else if(item.getProjectType()==7){
                strType = "小区环境保洁";
            }
            else if(item.getProjectType()==8){
                strType = "其他";
            }
        }

        // The icon depends only on type: 1 gives img_private and every other value, unknown ones
        // included, gives img_public, even when the title shows the error label.
        holder.setImageResource(R.id.iv_record_imge,(item.getType()==1?R.drawable.img_private:R.drawable.img_public)).
                setText(R.id.tv_record_title, strType).setText(R.id.tv_record_number, item.getServiceNo()).
                setText(R.id.tv_record_date, Utils.longToDate(item.getCreateTime())).
                setText(R.id.tv_record_state, strStatus);

        TextView tv_status = (TextView) holder.getView(R.id.btn_record);
        // The button is made visible first, and the branches below then set its final visibility.
        tv_status.setVisibility(View.VISIBLE);

        if (tv_status != null) {

            String strOperate;
            // Only 0 hides the button; any other value, e.g. 2, enables evaluation just like 1.
            if (this.getOperateType() == 0) {
                strOperate = null;
            }
            else {
                strOperate = "评价";
            }
            if (strOperate != null) {
                // Evaluated (5) and revisited (6, which follows evaluation) orders hide the
                // button. Unknown statuses still show it.
                if ("已评价".equals(strStatus) || "已回访".equals(strStatus)) {
                    tv_status.setVisibility(View.INVISIBLE);
                } else {
                    tv_status.setVisibility(View.VISIBLE);
                    // The listener holds the item bound here, so the tap sends this order's id.
                    tv_status.setOnClickListener(new lvButtonListener(item));
                }
            } else {
                tv_status.setVisibility(View.INVISIBLE);
            }
        }


    }

        public int getOperateType () {
            return operateType;
        }

        public void setOperateType ( int operateType){
            this.operateType = operateType;
        }


        //单个处理按钮事件
        private class lvButtonListener implements View.OnClickListener {
            private int position;
            private ServiceOrderBean mBean;

            public lvButtonListener(int pos) {
                position = pos;
            }

            public lvButtonListener(ServiceOrderBean bean) {
                mBean = bean;
            }

            @Override
            public void onClick(View v) {
                // Passes the order id under the same "serviceID" key that the complaint adapter
                // uses for its own id.
                Intent intent = new Intent(mContext, WorkOrderEvaluateActivity.class);
                intent.putExtra("serviceID", mBean.getId());
                mContext.startActivity(intent);
            }
        }

    }
