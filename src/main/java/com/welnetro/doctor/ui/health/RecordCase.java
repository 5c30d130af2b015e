/*
 * Medical record entry carried between screens as a Parcelable. It holds an id, description,
 * hospital, case type, date string, image list and flag list. The constructor starts imageList and
 * caseType as empty objects, but flagsList starts null. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order. The two lists travel as Serializable.
 */
package com.welnetro.doctor.ui.health;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseFlag;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseImage;

import java.util.ArrayList;

/*
* 病历
* */
public class RecordCase implements Parcelable {
    private String id;
    private String description;
    private String hospital;
    private CaseType caseType;
    private String casedate;
    private ArrayList<CaseImage> imageList;
    private ArrayList<CaseFlag> flagsList;

    public ArrayList<CaseImage> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<CaseImage> imageList) {
        this.imageList = imageList;
    }

    public ArrayList<CaseFlag> getFlagsList() {
        return flagsList;
    }

    public void setFlagsList(ArrayList<CaseFlag> flagsList) {
        this.flagsList = flagsList;
    }

    /**
     * Only imageList and caseType are pre-filled here, so callers reading flagsList must expect
     * null until it is set.
     */
    public RecordCase() {
        imageList=new ArrayList<>();
        caseType=new CaseType();
    }


    public CaseType getCaseType() {
        return caseType;
    }

    public void setCaseType(CaseType caseType) {
        this.caseType = caseType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCasedate() {
        return casedate;
    }

    public void setCasedate(String casedate) {
        this.casedate = casedate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order id, hospital, description, flags, images, case type,
        // date. This differs from declaration order, and the Parcel constructor reads in exactly
        // this sequence.
        dest.writeString(id);
        dest.writeString(hospital);
        dest.writeString(description);
        // writeSerializable needs the lists and their elements to be serializable. A null list is
        // written as null and read back as null.
        dest.writeSerializable(flagsList);
        dest.writeSerializable(imageList);
        dest.writeParcelable(caseType, 0);
        dest.writeString(casedate);
    }

    public static final Parcelable.Creator<RecordCase> CREATOR = new Parcelable.Creator<RecordCase>() {
        @Override
        public RecordCase createFromParcel(Parcel source) {
            return new RecordCase(source);
        }

        @Override
        public RecordCase[] newArray(int size) {
            return new RecordCase[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them. Reordering either side would shift
     * every later field.
     */
    private RecordCase(Parcel in) {
        id=in.readString();
        hospital=in.readString();
        description=in.readString();
        flagsList= (ArrayList<CaseFlag>) in.readSerializable();
        imageList= (ArrayList<CaseImage>) in.readSerializable();
        // The CaseType class loader is passed so readParcelable can find that class's CREATOR.
        caseType=in.readParcelable(CaseType.class.getClassLoader());
        casedate=in.readString();
    }
}
