/*
 * Fills the same slide row as the ListView adapter, but for a RecyclerView through the com.chad
 * BaseViewHolder, with the row layout fixed to listview_slide_item. It shows the author, the
 * departments, the cover and the topic. Each convert call first resets what a recycled row may
 * still hold, then writes only the values present in the SlideBean.
 */
package com.lanvivio.yixueyingxiang.app.courseware.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.rest.ExpertBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;

import java.util.List;

/**
 * @Description: 微课 RecyclerView Adapter
 */
public class CourseWareRecyclerAdapter extends CommonAdapter<SlideBean> {

    public CourseWareRecyclerAdapter(List<SlideBean> datas) {
        super(R.layout.listview_slide_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder holder, SlideBean bean) {
        // Users
        ExpertBean expertBean = bean.getAuthor();
        // 设置作者名字、职称和医院
        ExpertBean.Hospital hospital;
        // An absent author or hospital leaves the recycled text blank.
        holder.setText(R.id.slide_tv_doctor_name, "");
        // All three author fields are blanked before the null checks, so only the fields whose
        // author or hospital exists get real text.
        holder.setText(R.id.slide_tv_doctor_title, "");
        holder.setText(R.id.slide_tv_hospital, "");
        if (expertBean != null) {
            holder.setText(R.id.slide_tv_doctor_name, expertBean.getName());
            holder.setText(R.id.slide_tv_doctor_title, expertBean.getTitle());
            hospital = expertBean.getHospital();
            if (hospital != null) {
                holder.setText(R.id.slide_tv_hospital, hospital.getName());
            }
        }

        // Departments
        List<SlideBean.Category> categories = bean.getCategories();
        // The flag passed to setGone is false for a null or empty category list and true
        // otherwise; the text and divider always get the same flag, and the department text is
        // built only in the second case.
        if (categories == null || categories.isEmpty()) {
            holder.setGone(R.id.slide_tv_department, false);
            holder.setGone(R.id.slide_divider_line, false);
        } else {
            holder.setGone(R.id.slide_tv_department, true);
            holder.setGone(R.id.slide_divider_line, true);

            // Example: categories named X and Y build "#X Y ", and trim shows "#X Y".
            String departmentName = "#";
            for (SlideBean.Category category : categories) {
                departmentName += category.getName() + " ";
            }
            holder.setText(R.id.slide_tv_department, departmentName.trim());
        }

        // Image
        ImageView imageView = holder.getView(R.id.slide_iv_cover);
        // Resource 0 clears the recycled image first, so a missing cover leaves the view empty and
        // a slow ImageLoader fetch does not show the previous row's picture meanwhile.
        imageView.setImageResource(0);
        if (!TextUtils.isEmpty(bean.getCover())) {
            ImageLoader.showImage(bean.getCover(), imageView);
        }
        // Topic
        holder.setText(R.id.slide_tv_topic, bean.getTitle());
    }
}
