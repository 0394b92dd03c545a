package com.sellalia.common.bean;

public class PhoneAuthBean {
}
