package com.elvavia.pdfreader.ui.pdffragment
