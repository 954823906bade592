/*
 * Response holder for a prescription entry: an int id and six String fields, each reached through
 * a setter and getter with no logic between them. The strings are null and the id is zero until
 * set.
 */
package com.gartenex.android.mvp.bean.response;

public class PrescriptionResponseBean {

    private String dicationName;

    private int id;

    private String indications;

    private String knowledgeId;

    private String medicationSource;

    private String nowMedicationParts;

    private String oldMedicationParts;

    public void setDicationName(String dicationName) {
        this.dicationName = dicationName;
    }
    public String getDicationName() {
        return dicationName;
    }

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }

    public void setIndications(String indications) {
        this.indications = indications;
    }
    public String getIndications() {
        return indications;
    }

    /**
     * Writes the knowledgeId field, which getKnowledgeId reads back.
     */
    public void setKnowledgedId(String knowledgedId) {
        this.knowledgeId = knowledgedId;
    }
    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setMedicationSource(String medicationSource) {
        this.medicationSource = medicationSource;
    }
    public String getMedicationSource() {
        return medicationSource;
    }

    /**
     * Writes the nowMedicationParts field, which getNowMedicationParts returns.
     */
    public void setNowmedicationParts(String nowmedicationParts) {
        this.nowMedicationParts = nowmedicationParts;
    }
    public String getNowMedicationParts() {
        return nowMedicationParts;
    }

    public void setOldMedicationParts(String oldMedicationParts) {
        this.oldMedicationParts = oldMedicationParts;
    }
    public String getOldMedicationParts() {
        return oldMedicationParts;
    }
}
