/*
 * Extends DiseaseBean with four lists for one disease: cases as PostsBean, slides, related
 * DiseaseBean entries and KnowledgeBean paragraphs. Each setter stores the caller's list reference
 * and each getter returns it, so the lists stay null until set.
 */
package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.util.List;

/**
 * 描述 ：疾病详情bean
 */

public class DiseaseDetailBean extends DiseaseBean {

    private List<PostsBean> cases;
    private List<SlideBean> slides;
    private List<DiseaseBean> related;
    private List<KnowledgeBean> paragraphs;

    /**
     * Prints only the four lists declared here. Fields inherited from DiseaseBean are left out
     * because super.toString() is not called.
     */
    @Override
    public String toString() {
        return "DiseaseDetailBean{" +
                "cases=" + cases +
                ", slides=" + slides +
                ", related=" + related +
                ", paragraphs=" + paragraphs +
                '}';
    }

    public List<PostsBean> getCases() {
        return cases;
    }

    public void setCases(List<PostsBean> cases) {
        this.cases = cases;
    }

    public List<SlideBean> getSlides() {
        return slides;
    }

    public void setSlides(List<SlideBean> slides) {
        this.slides = slides;
    }

    public List<DiseaseBean> getRelated() {
        return related;
    }

    public void setRelated(List<DiseaseBean> related) {
        this.related = related;
    }

    public List<KnowledgeBean> getParagraphs() {
        return paragraphs;
    }

    public void setParagraphs(List<KnowledgeBean> paragraphs) {
        this.paragraphs = paragraphs;
    }
}
