package com.elvavia.pdfreader.ui
