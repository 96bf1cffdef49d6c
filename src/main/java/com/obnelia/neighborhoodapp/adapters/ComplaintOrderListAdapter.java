/*
 * Turns complaint order beans into record rows through CommonAdapter's convert, filling each
 * ViewHolder with a complaint icon, a fixed title, the service number, the formatted time and a
 * status label. The caller sets operateType through setOperateType, and it controls the row
 * button: 0 hides it on every row, and any other value shows an evaluate button unless the
 * complaint is already evaluated. Tapping the button opens ComplaintEvaluateActivity with the
 * item's id as the "serviceID" extra.
 */
package com.obnelia.neighborhoodapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.beans.ComplaintOrderBean;
import com.obnelia.neighborhoodapp.mine.ComplaintEvaluateActivity;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.List;

public class ComplaintOrderListAdapter extends CommonAdapter<ComplaintOrderBean> {
    private Context mContext;
    /**
     * Defaults to 0, so rows show no button until setOperateType gives a non-zero value.
     */
    private int operateType;    //操作类型 1：评价 0：查看

    public ComplaintOrderListAdapter(Context context, List<ComplaintOrderBean> datas, int layoutId) {
        super(context, datas, layoutId);

        this.mContext = context;
    }

    @Override
    public void convert(ViewHolder holder, ComplaintOrderBean item) {
        // Codes map 1 to registered, 2 to processed and 3 to evaluated; any other code keeps the
        // error label, e.g. status 4 shows "状态错误".
        String strStatus="状态错误";
        switch(item.getStatus()){
            case 1:
                strStatus="已登记";
                break;
            case 2:
                strStatus="已处理";
                break;
            case 3:
                strStatus="已评价";
                break;
        }
        holder.setImageResource(R.id.iv_record_imge,R.drawable.img_complaint).
                setText(R.id.tv_record_title,"投诉").setText(R.id.tv_record_number,item.getServiceNo()).
                setText(R.id.tv_record_date, Utils.longToDate(item.getTime())).
                setText(R.id.tv_record_state,strStatus);

        TextView tv_status = (TextView)holder.getView(R.id.btn_record);
        if (tv_status != null) {

            String strOperate;
            // Only 0 means view mode; a value of 2 behaves exactly like 1.
            if (this.getOperateType() ==0) {
                strOperate=null;
            }
            else{
                strOperate = "评价";
            }
            if (strOperate != null) {
                // The test is on the label, so only status 3 hides the button, and rows with an
                // unknown status still get it.
                if("已评价".equals(strStatus)){
                    // Every branch sets the visibility explicitly, so each bind fully decides
                    // whether the button shows.
                    tv_status.setVisibility(View.INVISIBLE);
                }
                else {
                    tv_status.setVisibility(View.VISIBLE);
                    // A new listener is set on each bind, replacing any earlier one, so a tap
                    // always acts on the item most recently bound to this row.
                    tv_status.setOnClickListener(new lvButtonListener(item));
                }
            }
            else {
                tv_status.setVisibility(View.INVISIBLE);
            }
        }


    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }


    //单个处理按钮事件
    private class lvButtonListener implements View.OnClickListener{
        private int position;
        private ComplaintOrderBean mBean;

        public lvButtonListener(int pos){
            position = pos;
        }
        public lvButtonListener(ComplaintOrderBean bean){
            mBean = bean;
        }

        @Override
        public void onClick(View v) {
            // Starts the activity from the Context saved in the constructor.
            Intent intent = new Intent(mContext,ComplaintEvaluateActivity.class);
            intent.putExtra("serviceID",mBean.getId());
            mContext.startActivity(intent);

        }
    }


}
