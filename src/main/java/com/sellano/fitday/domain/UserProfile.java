/*
 * Keeps one user profile as JSON in a file on external storage, with the text cached in a static
 * field so the file is read at most once per process while it exists. getProfile fills the cache
 * from the file on first use and parses a profile from it on each call, and saveUser replaces the
 * cache and rewrites the file. Both are synchronized on the class, so a read of the cache never
 * meets a save in progress. The instance part is a bean of account, body and subscription fields
 * with getters and setters.
 */
package com.sellano.fitday.domain;

import android.os.Environment;
import android.util.Log;

import com.sellano.fitday.utils.Constants;
import com.sellano.fitday.utils.JsonConvertor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The user's profile as kept on the device, in ROOT_FOLDER/PROFILE_FILE on the external storage.
 * getProfile hands out a copy, so changes stay local until saveUser. The password is not stored.
 */
public class UserProfile {

    private String username;
    private transient String password;
    private String email;
    private String image;
    private long date;
    private float height;
    private float weight;
    private int gender;
    private String activity;
    /**
     * Starts as a new object, so a profile made by the no-argument constructor never has a null
     * bmr until setBmr is given one.
     */
    private Bmr bmr = new Bmr();
    private float goalCalories;
    private boolean premium;
    private long endDatePremium;
    private long beginDatePremium;
    private boolean mobile;
    private long endDateMobile;
    private long beginDateMobile;

    /** The JSON last saved or read, so the file is read once. */
    private static String stored;

    public UserProfile() {
    }

    /**
     * The saved profile, or an empty one when none is saved; never null.
     */
    public static synchronized UserProfile getProfile() {
        // read returns null when the file is missing or fails, so stored stays null and the next
        // call tries the file again.
        if (stored == null) {
            stored = read();
        }
        UserProfile profile = JsonConvertor.getObject(stored, UserProfile.class);
        // When parsing yields null, as it may with no saved text, a fresh empty profile stands in,
        // so callers need no null check.
        return profile != null ? profile : new UserProfile();
    }

    public static synchronized void saveUser(UserProfile profile) {
        // The cache is set before the write, so even if the file cannot be written, later
        // getProfile calls in this process still see the new profile.
        stored = JsonConvertor.generateJson(profile);
        File file = getFile();
        // Creates the root folder on first save; without it FileOutputStream fails when the folder
        // does not exist.
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // Encoded as UTF-8 to match the charset read uses when it decodes the bytes.
                out.write(stored.getBytes("UTF-8"));
            } finally {
                // Closed in finally, so a failed write still releases the file.
                out.close();
            }
        } catch (IOException e) {
            Log.e(Constants.LOG_TAG, "Profile not saved", e);
        }
    }

    /**
     * Returns the whole file as UTF-8 text, or null when there is no file or it cannot be read.
     */
    private static String read() {
        File file = getFile();
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Copies the file in 4096-byte chunks until read returns -1 at the end of the
                // file.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(Constants.LOG_TAG, "Profile not read", e);
            return null;
        }
    }

    private static File getFile() {
        // The path depends only on the external storage root and two constants, so save and read
        // always use the same file.
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.ROOT_FOLDER);
        return new File(folder, Constants.PROFILE_FILE);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public Bmr getBmr() {
        return bmr;
    }

    public void setBmr(Bmr bmr) {
        this.bmr = bmr;
    }

    public float getGoalCalories() {
        return goalCalories;
    }

    public void setGoalCalories(float goalCalories) {
        this.goalCalories = goalCalories;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public long getEndDatePremium() {
        return endDatePremium;
    }

    public void setEndDatePremium(long endDatePremium) {
        this.endDatePremium = endDatePremium;
    }

    public void setBeginDatePremium(long beginDatePremium) {
        this.beginDatePremium = beginDatePremium;
    }

    public boolean isMobile() {
        return mobile;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public long getEndDateMobile() {
        return endDateMobile;
    }

    public void setEndDateMobile(long endDateMobile) {
        this.endDateMobile = endDateMobile;
    }

    public void setBeginDateMobile(long beginDateMobile) {
        this.beginDateMobile = beginDateMobile;
    }
}
