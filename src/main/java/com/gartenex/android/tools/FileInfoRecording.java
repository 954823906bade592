/*
 * Caches a patient contact list and two campaign lists as Gson JSON strings in the
 * "PatientInfoFile" shared preferences, and offers helpers for plain files. Each patient change
 * reads the whole stored JSON, edits the list, and re-sorts it by pinyin letter through fillData
 * and PinyinComparator. It then writes the whole list back. getInstance must run before any list
 * method, because it alone sets the static preferences and editor. A constructor call alone leaves
 * them null. Patient searches start at index 2, so the first two stored entries are never matched
 * or removed.
 */
package com.gartenex.android.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.response.CampaignResponseBean;
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.wxcontact.view.CharacterParser;
import com.gartenex.android.wxcontact.view.PinyinComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileInfoRecording {
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;
    private static FileInfoRecording instance;
    private String PatientInfoFilePath = Environment.getExternalStorageDirectory() + "/gartenex/data";
    private String PatientInfoFileName = "PatientInfo.txt";
    private String jsonText;
    /**
     * Static, so it is shared by every instance. It is only set and read through setUpDated and
     * getUpdated.
     */
    private static boolean isUpDated = false;
    private static Context mContext;
    private CharacterParser characterParser;

    /**
     * The context from the first call is kept for the life of the process. Contexts passed later
     * are ignored.
     */
    public static FileInfoRecording getInstance(Context context) {
        if (instance == null) {
            instance = new FileInfoRecording();
            mContext = context;
            sp = mContext.getSharedPreferences("PatientInfoFile", Context.MODE_PRIVATE);
            editor = sp.edit();
        }
        return instance;
    }

    public FileInfoRecording() {
        characterParser = CharacterParser.getInstance();

    }

    public void setUpDated(boolean isupdate) {
        isUpDated = isupdate;
    }

    public boolean getUpdated() {
        return isUpDated;
    }

    /**
     * Replaces the whole stored patient list. commit writes synchronously before returning.
     */
    public void savePatientList(List<PersonBean> pb) {
        String patientListjson = getJsonFromPatientBean(pb);
        editor.putString("jsonText", patientListjson);
        editor.commit();

    }

    /**
     * Gson returns null for an empty stored value, so callers get null, not an empty list, when
     * nothing was saved.
     */
    public List<PersonBean> readPatientList() {
        String resultPatientJson =  sp.getString("jsonText", "");
        List<PersonBean> prrb = getPatientBeanFromJson(resultPatientJson);
        return prrb;
    }


    /**
     * Return codes: -1 when nothing is stored, -2 when pb is null, 1 when its user id already
     * exists, and 0 after it is appended, sorted and saved. Example: with two leading entries plus
     * ids "a" and "b", adding "b" matches at i=3 and returns 1. Adding "c" appends it and saves
     * four entries.
     */
    public int addPatient(PersonBean pb) {
        String resultPatientJson = sp.getString("jsonText", "");
        if (resultPatientJson.equals("")) {
            return -1;
        }
            Log.e("stuart FileInfoRecording","resultPatientJson="+resultPatientJson);
            List<PersonBean> addpb = getPatientBeanFromJson(resultPatientJson);
        Log.e("stuart FileInfoRecording","size="+addpb.size());
//        添加新的病人
            for (int i = 2; i < addpb.size(); i++) {
                PersonBean p = addpb.get(i);
                String pString = p.getUserId();
                if (pb == null) {
                    return -2;
                }
                if (p.getUserId().equals(pb.getUserId())) {
                    return 1;
                }
            }
            addpb.add(pb);
            List<PersonBean> pbList = addpb;
            // sortPatientList sorts in place and returns the same list object.
            pbList = sortPatientList(pbList);
            savePatientList(pbList);
            return 0;
    }

    /**
     * Returns 0 after removing the first match at index 2 or later, and -1 when nothing is stored
     * or no id matches. Example: with ids [d0, d1, x, y], "z" fails at i=3, the last index, and
     * returns -1. With two or fewer entries the loop is skipped and the list is re-saved with 0.
     */
    public int deletePatient(String patientId) {
        String patientInfoJson = sp.getString("jsonText", "");
        if (patientInfoJson.equals("")) {
            return -1;
        }
        List<PersonBean> pb = getPatientBeanFromJson(patientInfoJson);

        //默认有两个
        for (int i = 2; i < pb.size(); i++) {
            if (pb.get(i).getUserId().equals(patientId)) {
                // Leaving right after remove keeps the shrunken size from shifting later indexes.
                pb.remove(i);
                break;
            } else if (i == pb.size() - 1) {
                return -1;
            }
        }
        pb = sortPatientList(pb);
        savePatientList(pb);
        return 0;
    }

    /**
     * makeFilePath already creates the directory and file. "rwd" mode writes content
     * synchronously, and seek(0) starts writing at the first byte.
     */
    private void writeFile(String filePath, String content, String fileName) {
        File fileDir = makeFilePath(filePath, fileName);
        String strFilePath = filePath + "/" + fileName;
        try {
            File file1 = new File(strFilePath);
            if (!file1.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file1.getParentFile().mkdirs();
                file1.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file1, "rwd");
            raf.seek(0);
            raf.write(content.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * Lines are joined with no separator, so "a\nb" reads as "ab". A directory, a missing file or
     * a read error all return what was read so far, which is "" when nothing was read. Bytes are
     * decoded with the platform default charset.
     */
    public static String readFile(String strFilePath) {
        String content = ""; //文件内容字符串
        //打开文件
        File file = new File(strFilePath);
        //如果path是传递过来的参数，可以做一个非目录的判断
        if (file.isDirectory()) {
            Log.d("TestFile", "The File doesn't not exist.");
        } else {
            try {
                InputStream instream = new FileInputStream(file);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    //分行读取
                    while ((line = buffreader.readLine()) != null) {
                        content += line;
                    }
                    instream.close();
                }
            } catch (FileNotFoundException e) {
                Log.d("TestFile", "The File doesn't not exist.");
            } catch (IOException e) {
                Log.d("TestFile", e.getMessage());
            }
        }
        return content;
    }

    /**
     * Returns the File object even when creating it failed, since the exception is only printed.
     */
    public File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + "/" + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * mkdir creates only the last path level. If a parent is missing, the directory stays absent
     * and no error is raised.
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /**
     * File.delete removes a directory only when it is empty. The result is not checked.
     */
    public void clearDirectory(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Removes every key in this preferences file, including the patient list and both campaign
     * lists.
     */
    public void clear(){
        editor.clear();
        editor.commit();
    }


    /**
     * The TypeToken subclass keeps the List<PersonBean> element type, which erasure would
     * otherwise drop.
     */
    public String getJsonFromPatientBean(List<PersonBean> prrb) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<PersonBean>>(){}.getType();
        String allPatient = gson.toJson(prrb, type);
        return allPatient;
    }

    public List<PersonBean> getPatientBeanFromJson(String PatientJsonText) {
        List<PersonBean> prrb = new ArrayList<PersonBean>();
        Gson gson = new Gson();
        Type type = new TypeToken<List<PersonBean>>() {
        }
                .getType();
        prrb = gson.fromJson(PatientJsonText, type);
        return prrb;
    }

    /**
     * fillData runs first so each entry has its sort letter before the comparator reads it.
     */
    public List<PersonBean> sortPatientList(List<PersonBean> pb) {
        PinyinComparator pinyinComparator = new PinyinComparator();
        fillData(pb);
        Collections.sort(pb, pinyinComparator);
        return pb;
    }

    /**
     * Entries that are null or have no name are skipped and keep any earlier sort letter. The two
     * fixed names get "?" and "$". Other names take the uppercased first pinyin letter when it is
     * A–Z, so a pinyin of "zhang" gives "Z". Anything else gets "#". suoxie is set from
     * getFirstSpell of the name.
     */
    private void fillData(List<PersonBean> list) {
        for (PersonBean cUserInfoDto : list) {
            if (cUserInfoDto == null || cUserInfoDto.getName() == null) {
                continue;
            }
            String pinyin = characterParser.getSelling(cUserInfoDto.getName());
            String suoxie = CharacterParser.getFirstSpell(cUserInfoDto.getName());
            cUserInfoDto.setSuoxie(suoxie);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (cUserInfoDto.getName().equals("新的患者")) {
                cUserInfoDto.setSortLetters("?");
            } else if (cUserInfoDto.getName().equals("分组查看")) {
                cUserInfoDto.setSortLetters("$");
            } else  if (sortString.matches("[A-Z]")) {
                    cUserInfoDto.setSortLetters(sortString);
                } else {
                    cUserInfoDto.setSortLetters("#");
                }

        }
    }

    /**
     * Banner and activity lists use separate keys ("bannerJson", "activityJson") but the same Gson
     * helpers.
     */
    public void setBannerList(List<CampaignResponseBean> crb) {
        String jsontext = getCampaignJsonFromList(crb);
        editor.putString("bannerJson", jsontext);
        editor.commit();

    }

    public List<CampaignResponseBean> getBannerList() {
        // The new ArrayList is replaced by Gson's result, so an empty stored value returns null.
        List<CampaignResponseBean> crb = new ArrayList<CampaignResponseBean>();
        String campaignJson = sp.getString("bannerJson", "");
        crb = getCampaignListFromJson(campaignJson);
        return crb;
    }

    public void setActiveList(List<CampaignResponseBean> crb){
        String jsontext = getCampaignJsonFromList(crb);
        editor.putString("activityJson", jsontext);
        editor.commit();
    }

    public List<CampaignResponseBean> getActiveList(){
        List<CampaignResponseBean> crb = new ArrayList<CampaignResponseBean>();
        String campaignJson = sp.getString("activityJson", "");
        crb = getCampaignListFromJson(campaignJson);
        return crb;
    }

    /**
     * Gson yields null for an empty or null string, so callers receive null rather than the list
     * built on the first line.
     */
    public List<CampaignResponseBean> getCampaignListFromJson(String campaignJson){
        List<CampaignResponseBean> crb = new ArrayList<CampaignResponseBean>();
        Gson gson = new Gson();
        Type type = new TypeToken<List<CampaignResponseBean>>() {
        }
                .getType();
        crb = gson.fromJson(campaignJson, type);
        return crb;
    }

    public String getCampaignJsonFromList(List<CampaignResponseBean> crb){
        Gson gson = new Gson();
        Type type = new TypeToken<List<CampaignResponseBean>>() {
        }.getType();
        String campaignJson = gson.toJson(crb, type);
        return campaignJson;
    }

}
