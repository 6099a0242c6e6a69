// Default grid theme: one template that lists the page's articles.
var templates = {
  grid: function (items) {
    return '<div class="grid">' + items.map(function (item) {
      return '<div class="item">' + item.title + '</div>';
    }).join('') + '</div>';
  }
};
