/*
 * Binds one SlideBean to each row of a list: author name, title and hospital, a department line
 * starting with '#', a cover image loaded from its URL, and the topic title. The base
 * CommonAdapter passes each row's recycled ViewHolder to convert. Every text field is therefore
 * written on each call, with blanks where data is absent. The cover is cleared before any new URL
 * is loaded, so no row shows another row's values.
 */
package com.lanvivio.yixueyingxiang.app.courseware.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.rest.ExpertBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;

import java.util.List;

/**
 * @Description: 微课Adapter
 */
public class CourseWareAdapter extends CommonAdapter<SlideBean> {

    public CourseWareAdapter(Context context, List<SlideBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, SlideBean bean) {
        ExpertBean expertBean = bean.getAuthor();

        // 设置作者名字、职称和医院
        ExpertBean.Hospital hospital = null;
        // Author fields are cleared when the author or hospital is missing, so a recycled row
        // does not keep the previous row's text.
        if (expertBean != null) {
            holder.setText(R.id.slide_tv_doctor_name, expertBean.getName());
            holder.setText(R.id.slide_tv_doctor_title, expertBean.getTitle());
            hospital = expertBean.getHospital();
        } else {
            holder.setText(R.id.slide_tv_doctor_name, "");
            holder.setText(R.id.slide_tv_doctor_title, "");
        }
        holder.setText(R.id.slide_tv_hospital, hospital != null ? hospital.getName() : "");

        // Departments
        List<SlideBean.Category> categories = bean.getCategories();
        // The department text and its divider are hidden together when there are no categories,
        // and shown again for rows that have them, so a recycled row that was hidden earlier
        // reappears.
        if (categories == null || categories.isEmpty()) {
            holder.setVisible(R.id.slide_tv_department, View.GONE);
            holder.setVisible(R.id.slide_divider_line, View.GONE);
        } else {
            holder.setVisible(R.id.slide_tv_department, View.VISIBLE);
            holder.setVisible(R.id.slide_divider_line, View.VISIBLE);

            // Names are joined with single spaces after one leading '#', and trim drops the
            // trailing space: categories named A and B build "#A B ", which is shown as "#A B".
            String departmentName = "#";
            for (SlideBean.Category category : categories) {
                departmentName += category.getName() + " ";
            }
            holder.setText(R.id.slide_tv_department, departmentName.trim());
        }

        // 设置image
        holder.setImageResource(R.id.slide_iv_cover, 0);// 这里先回收
        // A null or empty cover URL leaves the image slot blank after the reset above, rather than
        // loading anything.
        if (!TextUtils.isEmpty(bean.getCover())) {
            holder.setImageByUrl(R.id.slide_iv_cover, bean.getCover());
        }
        // 设置主题
        holder.setText(R.id.slide_tv_topic, bean.getTitle());
    }
}
