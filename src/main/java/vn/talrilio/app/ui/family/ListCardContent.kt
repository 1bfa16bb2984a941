package vn.talrilio.app.ui.family
