package com.elvavia.pdfreader.ui.articlefragment
