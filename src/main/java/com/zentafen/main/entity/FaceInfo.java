package com.zentafen.main.entity;

/**
 * The "result" object of a face detection reply; face_num is the number of faces found.
 */
public class FaceInfo {
    private int face_num;

    public int getFace_num() {
        return face_num;
    }
}
