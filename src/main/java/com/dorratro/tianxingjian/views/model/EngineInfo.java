/*
 * Holds a record of eight string fields that can move between Android components as a Parcelable
 * and print itself as JSON. writeToParcel writes the fields in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The two lists must
 * stay aligned whenever a field is added, removed or reordered.
 */
package com.dorratro.tianxingjian.views.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

public class EngineInfo implements Parcelable {
    /**
     * 故障代码
     */
    private String no___;
    /**
     * 故障信息
     */
    private String reason;
    /**
     * 故障原因
     */
    private String cause_problems;
    /**
     * 故障部件
     */
    private String related_component;
    /**
     * 维修检测
     */
    private String description;
    /**
     * 维修方法
     */
    private String resolve;
    /**
     * 故障日期
     */
    private String date;
    private String dm;

    /**
     * Leaves every field null so an empty instance can be filled later through the setters.
     */
    public EngineInfo() {
    }

    public String getNo___() {
        return no___;
    }

    public void setNo___(String no___) {
        this.no___ = no___;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCause_problems() {
        return cause_problems;
    }

    public void setCause_problems(String cause_problems) {
        this.cause_problems = cause_problems;
    }

    public String getRelated_component() {
        return related_component;
    }

    public void setRelated_component(String related_component) {
        this.related_component = related_component;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResolve() {
        return resolve;
    }

    public void setResolve(String resolve) {
        this.resolve = resolve;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    @Override
    public String toString() {
        // fastjson builds the text from the getters, so JSON keys follow getter names such as
        // no___ and cause_problems, and by default null fields are left out.
        return JSONObject.toJSONString(this);
    }

    @Override
    public int describeContents() {
        // Zero because none of the fields carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This sequence is the parcel layout, and the Parcel constructor depends on it; null
        // strings are written as null and read back as null.
        out.writeString(no___);
        out.writeString(reason);
        out.writeString(cause_problems);
        out.writeString(related_component);
        out.writeString(description);
        out.writeString(resolve);
        out.writeString(date);
        out.writeString(dm);

    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<EngineInfo> CREATOR = new Creator<EngineInfo>() {
        @Override
        public EngineInfo[] newArray(int size) {
            return new EngineInfo[size];
        }

        @Override
        public EngineInfo createFromParcel(Parcel in) {
            return new EngineInfo(in);
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote. Because every field is a String, a mismatch
     * would not fail but would silently shift values into the wrong fields.
     */
    public EngineInfo(Parcel in) {
        no___ = in.readString();
        reason = in.readString();
        cause_problems = in.readString();
        related_component = in.readString();
        description = in.readString();
        resolve = in.readString();
        date = in.readString();
        dm = in.readString();
    }
}
