/*
 * Room entity that stores one wrong-answer record per question id. The record holds a status and
 * up to four user answers, each in its own string column. Room builds rows with the no-argument
 * constructor and the setters, because every other constructor is marked @Ignore. The @Ignore
 * constructors are shortcuts for code that fills in only some of the columns.
 */
package com.lormevio.app_exercises.bean;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

/**
 * 试卷：错题记录表
 */
@Entity
public class FaultRecordEx implements Serializable {
    /**
     * Primary key without autoGenerate, so the caller must supply the id; inserting an id that
     * already exists is handled by whatever conflict strategy the DAO declares.
     */
    @PrimaryKey
    @ColumnInfo
    private long id;
    @ColumnInfo
    private int doStatus;
    /**
     * The four answer columns are plain nullable strings; any slot not passed to a constructor
     * stays null.
     */
    @ColumnInfo
    private String userAnswerA;
    @ColumnInfo
    private String userAnswerB;
    @ColumnInfo
    private String userAnswerC;
    @ColumnInfo
    private String userAnswerD;

    public FaultRecordEx() {
    }

    /**
     * Leaves doStatus at 0 and all answer columns null.
     */
    @Ignore
    public FaultRecordEx(long id) {
        this.id = id;
    }

    @Ignore
    public FaultRecordEx(long id, int doStatus) {
        this.id = id;
        this.doStatus = doStatus;
    }

    /**
     * Leaves doStatus at 0; only the id and the four answers are set.
     */
    @Ignore
    public FaultRecordEx(long id, String userAnswerA, String userAnswerB, String userAnswerC, String userAnswerD) {
        this.id = id;
        this.userAnswerA = userAnswerA;
        this.userAnswerB = userAnswerB;
        this.userAnswerC = userAnswerC;
        this.userAnswerD = userAnswerD;
    }

    @Ignore
    public FaultRecordEx(long id, int doStatus, String userAnswerA, String userAnswerB, String userAnswerC, String userAnswerD) {
        this.id = id;
        this.doStatus = doStatus;
        this.userAnswerA = userAnswerA;
        this.userAnswerB = userAnswerB;
        this.userAnswerC = userAnswerC;
        this.userAnswerD = userAnswerD;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDoStatus() {
        return doStatus;
    }

    public void setDoStatus(int doStatus) {
        this.doStatus = doStatus;
    }

    public String getUserAnswerA() {
        return userAnswerA;
    }

    public void setUserAnswerA(String userAnswerA) {
        this.userAnswerA = userAnswerA;
    }

    public String getUserAnswerB() {
        return userAnswerB;
    }

    public void setUserAnswerB(String userAnswerB) {
        this.userAnswerB = userAnswerB;
    }

    public String getUserAnswerC() {
        return userAnswerC;
    }

    public void setUserAnswerC(String userAnswerC) {
        this.userAnswerC = userAnswerC;
    }

    public String getUserAnswerD() {
        return userAnswerD;
    }

    public void setUserAnswerD(String userAnswerD) {
        this.userAnswerD = userAnswerD;
    }

    @Override
    public String toString() {
        return "FaultRecordEx{" +
                "id=" + id +
                ", doStatus=" + doStatus +
                ", userAnswerA='" + userAnswerA + '\'' +
                ", userAnswerB='" + userAnswerB + '\'' +
                ", userAnswerC='" + userAnswerC + '\'' +
                ", userAnswerD='" + userAnswerD + '\'' +
                '}';
    }
}
